// Stand-in for the host's JSON listener list: the listeners of one direction of a JSON device's traffic.
package com.tallarix.gear.device.json;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsonListenerManager {
	public interface IJsonListener {
		void JsonReceived(Map<String, Object> jsonMessage);
	}

	private final List<IJsonListener> listeners = new CopyOnWriteArrayList<IJsonListener>();

	public void addListener(IJsonListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IJsonListener listener) {
		listeners.remove(listener);
	}

	public void fire(Map<String, Object> message) {
		for (IJsonListener listener : listeners) {
			listener.JsonReceived(message);
		}
	}
}
