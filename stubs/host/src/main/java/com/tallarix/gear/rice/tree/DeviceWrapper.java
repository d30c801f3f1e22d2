// Stand-in for the host's device-tree node of a device, known by its frame's identifier and its slot.
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

public class DeviceWrapper extends TreeObject implements IDeviceWrapper {
	private final FrameWrapper frameWrapper;
	private final Device device;

	public DeviceWrapper(FrameWrapper frameWrapper, Device device) {
		this.frameWrapper = frameWrapper;
		this.device = device;
	}

	public FrameWrapper getFrameWrapper() {
		return frameWrapper;
	}

	@Override
	public Device getDevice() {
		return device;
	}

	@Override
	public String getPrimaryIdentifier() {
		return frameWrapper.getPrimaryIdentifier() + "/slot" + device.getSlot();
	}

	@Override
	public String getName() {
		return device.getDeviceName();
	}
}
