// Stand-in for the host's device-tree node of a device.
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;

public interface IDeviceWrapper extends IIdentifiableObject {
	Device getDevice();
}
