// Stand-in for the host's command-line error: the frame of the device in use is offline.
package com.tallarix.gear.rice.debug.cli.api;

import java.io.IOException;

public class OfflineException extends IOException {
	private static final long serialVersionUID = 1L;

	public OfflineException(String message) {
		super(message);
	}
}
