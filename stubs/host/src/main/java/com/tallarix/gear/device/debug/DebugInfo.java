// Stand-in for the host's debug information: counters fed by the devices, and their messages passed to listeners.
package com.tallarix.gear.device.debug;

import com.tallarix.gear.ogp.OgpPacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DebugInfo implements IDebugInfo, IDebugMessageReporter {
	private final List<IOGPDebugMessageListener> listeners = new CopyOnWriteArrayList<IOGPDebugMessageListener>();
	private final AtomicInteger initialized = new AtomicInteger();
	private final AtomicInteger failedInits = new AtomicInteger();
	private final AtomicLong totalPackets = new AtomicLong();
	private final Average initTime = new Average();
	private final Average cmdTime = new Average();
	private final Average packetTime = new Average();

	/** A running average of durations in milliseconds. */
	private static class Average {
		private long sum;
		private long count;

		synchronized void add(long millis) {
			sum += millis;
			count++;
		}

		synchronized long get() {
			return count == 0 ? 0 : sum / count;
		}
	}

	public void deviceInitialized(long initMillis) {
		initialized.incrementAndGet();
		initTime.add(initMillis);
	}

	public void initFailed() {
		failedInits.incrementAndGet();
	}

	public void packetSent() {
		totalPackets.incrementAndGet();
	}

	/** A packet came in: its processing time, and the delay since its request when it is a reply. */
	public void packetReceived(long processMillis, long replyDelayMillis) {
		totalPackets.incrementAndGet();
		packetTime.add(processMillis);
		if (replyDelayMillis >= 0) {
			cmdTime.add(replyDelayMillis);
		}
	}

	public void reportMessage(String message) {
		for (IOGPDebugMessageListener listener : listeners) {
			listener.reportMessage(message);
		}
	}

	public void reportException(OgpPacket lastSent, OgpPacket lastReceived, String message, Exception exception) {
		for (IOGPDebugMessageListener listener : listeners) {
			listener.reportException(lastSent, lastReceived, message, exception);
		}
	}

	@Override
	public void addDebugMessageListener(IOGPDebugMessageListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeDebugMessageListener(IOGPDebugMessageListener listener) {
		listeners.remove(listener);
	}

	@Override
	public long getAvgInitTime() {
		return initTime.get();
	}

	@Override
	public long getAvgCmdTime() {
		return cmdTime.get();
	}

	@Override
	public long getAvgPacketProcessTime() {
		return packetTime.get();
	}

	@Override
	public int getFailedInits() {
		return failedInits.get();
	}

	@Override
	public int getInitialized() {
		return initialized.get();
	}

	@Override
	public long getTotalPackets() {
		return totalPackets.get();
	}

	@Override
	public void resetFailedInits() {
		failedInits.set(0);
	}

	@Override
	public void resetTotalPackets() {
		totalPackets.set(0);
	}

	@Override
	public void resetInitialized() {
		initialized.set(0);
	}
}
