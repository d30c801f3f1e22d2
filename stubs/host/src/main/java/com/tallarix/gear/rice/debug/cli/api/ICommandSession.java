// Stand-in for the host's command-line session: where a command's lines are read from and written to.
package com.tallarix.gear.rice.debug.cli.api;

import java.io.IOException;

public interface ICommandSession {
	String readLine() throws IOException;

	void writeLine(String ln) throws IOException;

	/** Runs one command line, writing to the given session; returns the reply, or null for none. */
	String processCommand(ICommandSession session, String command) throws IOException;
}
