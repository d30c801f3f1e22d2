/*
 * Types into the OGP console of the slot 0 device with real key events. Enter alone sends a debug
 * command, and Ctrl+Enter sends the text as a raw packet whose reply shows. Shift+Enter feeds the
 * text back as a received packet, and bad hex with Ctrl gives an exception line.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.click;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.enter;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.find;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.openConsole;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitFor;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitForConsole;

import java.awt.event.KeyEvent;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OgpConsoleTrafficTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void typedCommandsAndPacketsReachTheDeviceAndItsAnswersShow() throws Exception {
		OgpDebugConsolePanel panel = openConsole(device(0), OgpDebugConsolePanel.class);
		JProgressBar progress = find(panel, JProgressBar.class, p -> true);
		waitFor("the device to be initialized", () -> "Device Initialized".equals(progress.getString()));
		CommandRememberTextField field = find(panel, CommandRememberTextField.class, f -> true);

		enter(field, "status");
		waitForConsole(panel, "Video Processor A (slot 0) ran: status");

		// All Incoming is turned on so the device's answer to the raw packet is shown.
		click(panel, "All Incoming");
		enter(field, "1A 01 FF", KeyEvent.VK_CONTROL);
		waitForConsole(panel, "Raw Send: addr=10 flags=2 type=1A [01 FF]");
		waitForConsole(panel, "addr=10 flags=1 type=9A [01 FF]");

		enter(field, "1B 02", KeyEvent.VK_SHIFT);
		waitForConsole(panel, "Fake Receive: addr=10 flags=2 type=1B [02]");
		waitForConsole(panel, " addr=10 flags=2 type=1B [02]\n");

		// zz is not hex, so the raw send fails and the console reports the exception with the
		// typed text.
		enter(field, "1C zz", KeyEvent.VK_CONTROL);
		waitForConsole(panel, "Exception with 1C zz");
	}
}
