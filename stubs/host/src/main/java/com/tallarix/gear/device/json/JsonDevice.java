// Stand-in for the host's JSON device: a simulated card that answers each message it is sent.
package com.tallarix.gear.device.json;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonDevice extends Device {
	private final JsonListenerManager incoming = new JsonListenerManager();
	private final JsonListenerManager outgoing = new JsonListenerManager();

	public JsonDevice(GearFrame frame, int slot, String name) {
		super(frame, slot, name);
	}

	public void addIncomingJsonListener(JsonListenerManager.IJsonListener listener) {
		incoming.addListener(listener);
	}

	public void removeIncomingJsonListener(JsonListenerManager.IJsonListener listener) {
		incoming.removeListener(listener);
	}

	public void addOutgoingJsonListener(JsonListenerManager.IJsonListener listener) {
		outgoing.addListener(listener);
	}

	public void removeOutgoingJsonListener(JsonListenerManager.IJsonListener listener) {
		outgoing.removeListener(listener);
	}

	/** Sends a message to the device, which answers it at once. */
	public void send(Map<String, Object> message) throws IOException {
		if (!getFrame().isOnline()) {
			throw new IOException(getDeviceName() + " cannot answer: its frame is offline");
		}
		outgoing.fire(message);
		incoming.fire(answer(message));
	}

	/** The answer names the request and its sequence number, and tells the device's state. */
	private Map<String, Object> answer(Map<String, Object> message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("seq", message.get("seq"));
		reply.put("reply", message.get("request"));
		reply.put("device", getDeviceName());
		reply.put("slot", getSlot());
		reply.put("initialized", isInitialized());
		reply.put("params", getParams().getOrderedParams(false).length);
		return reply;
	}
}
