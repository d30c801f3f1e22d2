/*
 * Adapts an existing OGP packet into a request: the packet's type goes to the base request, and
 * getContent returns the packet's own content bytes.
 */
package com.tallarix.gear.rice.debug.ogp;

import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.ogp.OgpRequest;

public class PacketOgpRequest extends OgpRequest {
	private OgpPacket packet;
	
	public PacketOgpRequest(OgpPacket packet) {
		super(packet.getType(), 0);
		this.packet = packet;
	}

	public byte[] getContent() {
			return packet.getContent();
	}
}
