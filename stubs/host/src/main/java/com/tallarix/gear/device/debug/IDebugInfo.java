// Stand-in for the host's debug counters of the devices.
package com.tallarix.gear.device.debug;

public interface IDebugInfo {
	long getAvgInitTime();

	long getAvgCmdTime();

	long getAvgPacketProcessTime();

	int getFailedInits();

	int getInitialized();

	long getTotalPackets();

	void resetFailedInits();

	void resetTotalPackets();

	void resetInitialized();
}
