// Stand-in for the host's frame listener.
package com.tallarix.gear.device;

public interface GearFrameListener {
	/** Whether deviceAdded is also called for a device that is not built yet. */
	boolean isNotifyOnUninitializedDeviceAdd();

	void deviceAdded(GearFrame frame, Device device);

	void statusChanged(GearFrame frame, int status, String statusMessage);
}
