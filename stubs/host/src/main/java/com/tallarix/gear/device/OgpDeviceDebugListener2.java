// Stand-in for the host's listener of an OGP device's debug replies and build progress.
package com.tallarix.gear.device;

import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.param.ObjectID;

public interface OgpDeviceDebugListener2 {
	void debugMessageReceived(OgpPacket packet);

	void initUpdate(int progress, int total, ObjectID currentOID);
}
