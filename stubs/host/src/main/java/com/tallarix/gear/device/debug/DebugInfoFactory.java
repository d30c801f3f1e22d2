// Stand-in for the host's debug information switch: devices record into the debug info only while it is started.
package com.tallarix.gear.device.debug;

public class DebugInfoFactory {
	private static volatile DebugInfo debugInfo;

	public static synchronized void startDebugInfo() {
		if (debugInfo == null) {
			debugInfo = new DebugInfo();
		}
	}

	public static synchronized void stopDebugInfo() {
		debugInfo = null;
	}

	/** The running debug info, or null when it is not started. */
	public static DebugInfo getDebugInfo() {
		return debugInfo;
	}
}
