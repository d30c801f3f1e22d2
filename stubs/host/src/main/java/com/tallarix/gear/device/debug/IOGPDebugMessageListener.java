// Stand-in for the host's listener of device debug messages and exceptions.
package com.tallarix.gear.device.debug;

import com.tallarix.gear.ogp.OgpPacket;

public interface IOGPDebugMessageListener {
	void reportException(OgpPacket lastSent, OgpPacket lastReceived, String message, Exception exception);

	void reportMessage(String message);
}
