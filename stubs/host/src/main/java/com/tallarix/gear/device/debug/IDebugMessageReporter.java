// Stand-in for the host's source of device debug messages.
package com.tallarix.gear.device.debug;

public interface IDebugMessageReporter {
	void addDebugMessageListener(IOGPDebugMessageListener listener);

	void removeDebugMessageListener(IOGPDebugMessageListener listener);
}
