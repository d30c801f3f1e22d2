// Stand-in for the host's OGP port: the frame's receive queue, handed to its receiver on the port's own thread while open.
package com.tallarix.gear.ogp;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

public class OgpPort {
	private final LinkedBlockingQueue<OgpPacket> rxQueue = new LinkedBlockingQueue<OgpPacket>();
	private final Consumer<OgpPacket> receiver;
	private volatile boolean open;

	public OgpPort(String name, Consumer<OgpPacket> receiver) {
		this.receiver = receiver;
		Thread dispatcher = new Thread(this::dispatch, name + " RX");
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	public boolean isOpen() {
		return open;
	}

	public int getQueueSize() {
		return rxQueue.size();
	}

	public void setOpen(boolean open) {
		this.open = open;
		if (!open) {
			rxQueue.clear();
		}
	}

	/** Queues a packet that came in; a closed port drops it. */
	public void receive(OgpPacket packet) {
		if (open) {
			rxQueue.add(packet);
		}
	}

	private void dispatch() {
		while (true) {
			try {
				receiver.accept(rxQueue.take());
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
