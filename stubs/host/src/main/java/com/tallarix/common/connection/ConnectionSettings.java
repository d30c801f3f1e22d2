// Stand-in for the host's connection settings: the named settings of a frame's connection.
package com.tallarix.common.connection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionSettings {
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	public void setSetting(String name, String value) {
		settings.put(name, value);
	}

	public String getSetting(String name) {
		return settings.get(name);
	}

	public boolean hasSetting(String name) {
		return settings.containsKey(name);
	}

	/** All settings, in the order they were set. */
	public Map<String, String> getSettings() {
		return Collections.unmodifiableMap(settings);
	}
}
