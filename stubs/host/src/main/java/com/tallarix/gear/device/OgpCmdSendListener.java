// Stand-in for the host's listener of the packets sent to an OGP device.
package com.tallarix.gear.device;

import com.tallarix.gear.ogp.OgpPacket;

public interface OgpCmdSendListener {
	void packetSent(OgpPacket packet);
}
