// Stand-in for the host's OGP packet: address, flags, type and content bytes, and the time it was made or received.
package com.tallarix.gear.ogp;

import java.nio.charset.StandardCharsets;

public class OgpPacket {
	private final int address;
	private final int flags;
	private final int type;
	private final byte[] content;
	private final long receiveTime = System.currentTimeMillis();

	public OgpPacket(int address, int flags, int type, byte[] content) {
		this.address = address;
		this.flags = flags;
		this.type = type;
		this.content = content;
	}

	public int getAddress() {
		return address;
	}

	public int getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}

	/** The content from the offset on, read as text. */
	public String getContentString(int offset) {
		return new String(content, offset, content.length - offset, StandardCharsets.ISO_8859_1);
	}

	public long getPacketReceiveTime() {
		return receiveTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.format("addr=%02X flags=%X type=%02X [", address, flags, type));
		for (int i = 0; i < content.length; i++) {
			sb.append(i == 0 ? "" : " ").append(String.format("%02X", content[i]));
		}
		return sb.append(']').toString();
	}
}
