// Stand-in for the host's OGP debug command: a line of text sent to a device as a debug request.
package com.tallarix.gear.ogp;

import java.nio.charset.StandardCharsets;

public class DebugCommand extends OgpRequest {
	/** The packet type of debug commands; a device's debug reply has the type with REPLY set. */
	public static final int TYPE = 0x7E;
	public static final int REPLY = 0x80;

	private final String command;

	public DebugCommand(String command) {
		super(TYPE, 0);
		this.command = command;
	}

	@Override
	public byte[] getContent() {
		return command.getBytes(StandardCharsets.ISO_8859_1);
	}
}
