// Stand-in for the host's device: a card in one slot of a frame, with its parameters and menus, built while its frame is online.
package com.tallarix.gear.device;

import com.tallarix.gear.device.debug.DebugInfo;
import com.tallarix.gear.device.debug.DebugInfoFactory;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamList;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Device {
	/** How long building one parameter takes. */
	private static final long BUILD_STEP_MILLIS = 40;

	private final GearFrame frame;
	private final int slot;
	private final String name;
	private final ParamList params = new ParamList();
	private final AtomicInteger build = new AtomicInteger();
	private DeviceMenu statusMenu = new DeviceMenu();
	private DeviceMenu configMenu = new DeviceMenu();
	private DeviceMenu extraMenu = new DeviceMenu();
	private volatile boolean initialized;

	protected Device(GearFrame frame, int slot, String name) {
		this.frame = frame;
		this.slot = slot;
		this.name = name;
	}

	public GearFrame getFrame() {
		return frame;
	}

	public int getSlot() {
		return slot;
	}

	public String getDeviceName() {
		return name;
	}

	public ParamList getParams() {
		return params;
	}

	public DeviceMenu getStatusMenu() {
		return statusMenu;
	}

	public DeviceMenu getConfigMenu() {
		return configMenu;
	}

	public DeviceMenu getExtraMenu() {
		return extraMenu;
	}

	public void setMenus(DeviceMenu status, DeviceMenu config, DeviceMenu extra) {
		statusMenu = status;
		configMenu = config;
		extraMenu = extra;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Builds the parameters again, one by one on a thread of its own, reporting the progress. */
	void initialize() {
		int current = build.incrementAndGet();
		initialized = false;
		Thread thread = new Thread(() -> build(current), name + " build");
		thread.setDaemon(true);
		thread.start();
	}

	/** Drops the device's state when its frame goes offline; a build under way stops. */
	void stop() {
		build.incrementAndGet();
		initialized = false;
	}

	private void build(int current) {
		long start = System.currentTimeMillis();
		Param<?>[] all = params.getOrderedParams(false);
		// The check runs before each step and once after the last, so a stopped build never ends
		// as initialized.
		for (int i = 0;; i++) {
			if (build.get() != current) {
				DebugInfo info = DebugInfoFactory.getDebugInfo();
				if (info != null) {
					info.initFailed();
					info.reportException(null, null, name + ": build stopped",
							new IOException(name + " was stopped after " + i + " of " + all.length + " parameters"));
				}
				return;
			}
			if (i == all.length) {
				break;
			}
			initUpdate(i, all.length, all[i].getOid());
			try {
				Thread.sleep(BUILD_STEP_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
		initialized = true;
		initUpdate(all.length, all.length, null);
		DebugInfo info = DebugInfoFactory.getDebugInfo();
		if (info != null) {
			long millis = System.currentTimeMillis() - start;
			info.deviceInitialized(millis);
			info.reportMessage(name + " initialized in " + millis + " ms");
		}
	}

	/** Tells of the build's progress; progress equals total when it is done. */
	protected void initUpdate(int progress, int total, ObjectID currentOID) {
	}
}
