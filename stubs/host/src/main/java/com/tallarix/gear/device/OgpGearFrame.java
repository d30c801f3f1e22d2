// Stand-in for the host's OGP frame: its port is open while the frame is online and hands each packet to the device at its address.
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.ogp.OgpPort;

public class OgpGearFrame extends GearFrame {
	private final OgpPort port;

	public OgpGearFrame(String name, ConnectionSettings connectionSettings) {
		super(name, connectionSettings);
		port = new OgpPort(name, this::route);
	}

	public OgpPort getPort() {
		return port;
	}

	@Override
	public void setOnline(boolean online) {
		port.setOpen(online);
		super.setOnline(online);
	}

	private void route(OgpPacket packet) {
		Device device = getDevice(packet.getAddress() - OgpDevice.SLOT_ADDRESS_BASE);
		if (device instanceof OgpDevice) {
			((OgpDevice) device).packetReceived(packet);
		}
	}
}
