// Stand-in for the host's OGP request: a packet type and content to send to a device.
package com.tallarix.gear.ogp;

public class OgpRequest {
	private final int type;
	private final int flags;

	public OgpRequest(int type, int flags) {
		this.type = type;
		this.flags = flags;
	}

	public int getType() {
		return type;
	}

	public int getFlags() {
		return flags;
	}

	public byte[] getContent() {
		return new byte[0];
	}
}
