// Stand-in for the host's OGP packet listener.
package com.tallarix.gear.ogp;

public interface OgpPacketHandler {
	void packetReceived(OgpPacket packet);
}
