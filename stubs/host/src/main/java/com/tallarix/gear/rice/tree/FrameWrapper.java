// Stand-in for the host's device-tree node of a frame, known by its address and port.
package com.tallarix.gear.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

public class FrameWrapper extends TreeObject implements IIdentifiableObject, IConnectableTreeObject {
	private final GearFrame frame;

	public FrameWrapper(GearFrame frame) {
		this.frame = frame;
	}

	public GearFrame getFrame() {
		return frame;
	}

	public boolean isOnline() {
		return frame.isOnline();
	}

	/** Connects or disconnects the frame, and tells the tree object's listeners. */
	public void setOnline(boolean online) {
		frame.setOnline(online);
		fireTreeObjectUpdated();
	}

	@Override
	public ConnectionSettings getConnectionSettings() {
		return frame.getConnectionSettings();
	}

	@Override
	public String getPrimaryIdentifier() {
		ConnectionSettings cs = frame.getConnectionSettings();
		return "frame:" + cs.getSetting("address") + "[" + cs.getSetting("port") + "]";
	}

	@Override
	public String getName() {
		return frame.getName();
	}
}
