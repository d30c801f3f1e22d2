// Stand-in for the host's frame: devices by slot, connection settings and online state, with listeners told of changes.
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GearFrame {
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;

	private final String name;
	private final ConnectionSettings connectionSettings;
	private final Map<Integer, Device> devices = new ConcurrentSkipListMap<Integer, Device>();
	private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<GearFrameListener>();
	private volatile boolean online;

	public GearFrame(String name, ConnectionSettings connectionSettings) {
		this.name = name;
		this.connectionSettings = connectionSettings;
	}

	public String getName() {
		return name;
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	public Device getDevice(int slot) {
		return devices.get(slot);
	}

	/** The devices, by slot. */
	public Collection<Device> getDevices() {
		return devices.values();
	}

	public void addDevice(Device device) {
		devices.put(device.getSlot(), device);
		if (online) {
			device.initialize();
		}
		for (GearFrameListener listener : listeners) {
			if (device.isInitialized() || listener.isNotifyOnUninitializedDeviceAdd()) {
				listener.deviceAdded(this, device);
			}
		}
	}

	public boolean isOnline() {
		return online;
	}

	/** Going online builds every device again; going offline stops them. */
	public void setOnline(boolean online) {
		this.online = online;
		for (Device device : devices.values()) {
			if (online) {
				device.initialize();
			} else {
				device.stop();
			}
		}
		for (GearFrameListener listener : listeners) {
			listener.statusChanged(this, online ? STATUS_ONLINE : STATUS_OFFLINE, online ? "Online" : "Offline");
		}
	}

	public void addGearFrameListener(GearFrameListener listener) {
		listeners.add(listener);
	}

	public void removeGearFrameListener(GearFrameListener listener) {
		listeners.remove(listener);
	}
}
