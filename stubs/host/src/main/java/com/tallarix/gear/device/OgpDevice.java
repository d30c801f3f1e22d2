// Stand-in for the host's OGP device: a simulated card that answers each request through its frame's port.
package com.tallarix.gear.device;

import com.tallarix.gear.device.debug.DebugInfo;
import com.tallarix.gear.device.debug.DebugInfoFactory;
import com.tallarix.gear.ogp.DebugCommand;
import com.tallarix.gear.ogp.OgpPacket;
import com.tallarix.gear.ogp.OgpPacketHandler;
import com.tallarix.gear.ogp.OgpPort;
import com.tallarix.gear.ogp.OgpRequest;
import com.tallarix.gear.param.ObjectID;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OgpDevice extends Device {
	/** A device's OGP address is its slot plus this. */
	public static final int SLOT_ADDRESS_BASE = 16;

	private final List<OgpDeviceDebugListener2> debugListeners = new CopyOnWriteArrayList<OgpDeviceDebugListener2>();
	private final List<OgpPacketHandler> packetListeners = new CopyOnWriteArrayList<OgpPacketHandler>();
	private final List<OgpCmdSendListener> sendListeners = new CopyOnWriteArrayList<OgpCmdSendListener>();
	private volatile long requestTime = -1;
	private volatile OgpPacket lastSent;
	private volatile OgpPacket lastReceived;

	public OgpDevice(OgpGearFrame frame, int slot, String name) {
		super(frame, slot, name);
	}

	public void addDebugListener(OgpDeviceDebugListener2 listener) {
		debugListeners.add(listener);
	}

	public void removeDebugListener(OgpDeviceDebugListener2 listener) {
		debugListeners.remove(listener);
	}

	public void addAllPacketListener(OgpPacketHandler listener) {
		packetListeners.add(listener);
	}

	public void removeAllPacketListener(OgpPacketHandler listener) {
		packetListeners.remove(listener);
	}

	public void addSendListener(OgpCmdSendListener listener) {
		sendListeners.add(listener);
	}

	public void removeSendListener(OgpCmdSendListener listener) {
		sendListeners.remove(listener);
	}

	/** Sends the request; the device's answer comes back through the frame's port. */
	public void send(OgpRequest request) throws IOException {
		OgpPacket packet = new OgpPacket(getSlot() + SLOT_ADDRESS_BASE, request.getFlags(), request.getType(), request.getContent());
		OgpPort port = ((OgpGearFrame) getFrame()).getPort();
		DebugInfo info = DebugInfoFactory.getDebugInfo();
		if (!port.isOpen()) {
			IOException e = new IOException(getDeviceName() + " cannot answer: its frame is offline");
			if (info != null) {
				info.reportException(lastSent, lastReceived, e.getMessage(), e);
			}
			throw e;
		}
		lastSent = packet;
		requestTime = System.currentTimeMillis();
		for (OgpCmdSendListener listener : sendListeners) {
			listener.packetSent(packet);
		}
		if (info != null) {
			info.packetSent();
		}
		port.receive(answer(packet));
	}

	/**
	 * The device's answer to a request: the request's type with the reply bit and the same
	 * content; a debug command is answered with a line of text about the command.
	 */
	private OgpPacket answer(OgpPacket request) {
		byte[] content = request.getContent();
		if (request.getType() == DebugCommand.TYPE) {
			content = (getDeviceName() + " (slot " + getSlot() + ") ran: " + request.getContentString(0)).getBytes(StandardCharsets.ISO_8859_1);
		}
		return new OgpPacket(request.getAddress(), 1, request.getType() | DebugCommand.REPLY, content);
	}

	/** Hands a packet that came from the device to its listeners; a debug reply also goes to the debug listeners. */
	public void packetReceived(OgpPacket packet) {
		long start = System.currentTimeMillis();
		long sentAt = requestTime;
		requestTime = -1;
		lastReceived = packet;
		for (OgpPacketHandler listener : packetListeners) {
			listener.packetReceived(packet);
		}
		if (packet.getType() == (DebugCommand.TYPE | DebugCommand.REPLY)) {
			for (OgpDeviceDebugListener2 listener : debugListeners) {
				listener.debugMessageReceived(packet);
			}
		}
		DebugInfo info = DebugInfoFactory.getDebugInfo();
		if (info != null) {
			info.packetReceived(System.currentTimeMillis() - start, sentAt < 0 ? -1 : start - sentAt);
		}
	}

	@Override
	protected void initUpdate(int progress, int total, ObjectID currentOID) {
		for (OgpDeviceDebugListener2 listener : debugListeners) {
			listener.initUpdate(progress, total, currentOID);
		}
	}
}
