// Stand-in for the host's connections: one online OGP frame with two OGP devices and a JSON device, polled as the host polls them.
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceMenu;
import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.device.OgpGearFrame;
import com.tallarix.gear.device.json.JsonDevice;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.OidMenu;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.rice.tree.DeviceWrapper;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SimulatedHost {
	/** How often the host asks each JSON device for its status. */
	private static final long STATUS_POLL_MILLIS = 1000;

	private static FrameWrapper frameWrapper;

	private SimulatedHost() {
	}

	public static synchronized void start() {
		if (frameWrapper != null) {
			return;
		}
		ConnectionSettings cs = new ConnectionSettings();
		cs.setSetting("address", "localhost");
		cs.setSetting("port", "5253");
		OgpGearFrame frame = new OgpGearFrame("Frame localhost", cs);
		frameWrapper = new FrameWrapper(frame);
		IdentifiableObjectRegistry.put(frameWrapper);
		for (Device device : new Device[] { new OgpDevice(frame, 0, "Video Processor A"), new OgpDevice(frame, 1, "Video Processor B"),
				new JsonDevice(frame, 2, "Audio Router") }) {
			addParams(device);
			frame.addDevice(device);
			IdentifiableObjectRegistry.put(new DeviceWrapper(frameWrapper, device));
		}
		frameWrapper.setOnline(true);

		Thread poll = new Thread(SimulatedHost::pollStatus, "Host JSON status poll");
		poll.setDaemon(true);
		poll.start();
	}

	public static FrameWrapper getFrameWrapper() {
		return frameWrapper;
	}

	/** Each device's parameters: some in its status, config and extra menus, two in none. */
	private static void addParams(Device device) {
		int slot = device.getSlot();
		device.getParams().add(new Param<String>(new ObjectID(0x0100), "Product Name", device.getDeviceName()));
		device.getParams().add(new Param<String>(new ObjectID(0x0101), "Software Version", "2.4." + slot));
		device.getParams().add(new Param<Integer>(new ObjectID(0x0F00), "Calibration Offset", 12 + slot));
		device.getParams().add(new Param<String>(new ObjectID(0x0200), "Input Format", "1080p59.94"));
		device.getParams().add(new Param<Integer>(new ObjectID(0x0201), "Gain", -3 * slot));
		device.getParams().add(new Param<String>(new ObjectID(0x0F01), "Factory Serial", "TX-" + (4100 + slot)));
		device.getParams().add(new Param<Boolean>(new ObjectID(0x0300), "Bypass", Boolean.FALSE));
		device.setMenus(new DeviceMenu(new OidMenu(new ObjectID(0x0100), new ObjectID(0x0101))),
				new DeviceMenu(new OidMenu(new ObjectID(0x0200)), new OidMenu(new ObjectID(0x0201))),
				new DeviceMenu(new OidMenu(new ObjectID(0x0300))));
	}

	private static void pollStatus() {
		int seq = 0;
		while (true) {
			try {
				Thread.sleep(STATUS_POLL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			for (Device device : frameWrapper.getFrame().getDevices()) {
				if (device instanceof JsonDevice && frameWrapper.isOnline()) {
					Map<String, Object> request = new LinkedHashMap<String, Object>();
					request.put("request", "status");
					request.put("seq", ++seq);
					try {
						((JsonDevice) device).send(request);
					} catch (IOException e) {
						// The frame went offline between the check and the send.
					}
				}
			}
		}
	}
}
