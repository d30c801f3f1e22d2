/*
 * Checks the console's command-line mode on the slot 0 device. After the mode button is clicked, a
 * typed get is answered and the set-up lines stay out of the console. With the simulated frame
 * offline, the same command gets an OFFLINE answer.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.click;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.enter;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.find;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.openConsole;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitForConsole;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.app.SimulatedHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandLineTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void commandLineAnswersForTheConsoleDeviceAndTellsWhenItsFrameIsOffline() throws Exception {
		OgpDebugConsolePanel panel = openConsole(device(0), OgpDebugConsolePanel.class);
		// The predicate accepts any field, so the first command field in the panel's component
		// tree is used.
		CommandRememberTextField field = find(panel, CommandRememberTextField.class, f -> true);

		click(panel, "Use DashBoard CLI");
		waitForConsole(panel, "Using Video Processor A at localhost[5253]:0\n");
		enter(field, "get 0x0101");
		waitForConsole(panel, "get 0x0101\n0x0101 Software Version = 2.4.0\n");
		assertFalse(panel.getConsoleWindow().getText().contains("use localhost"), "set-up lines are not echoed");

		FrameWrapper frame = SimulatedHost.getFrameWrapper();
		frame.setOnline(false);
		// The finally puts the shared simulated frame back online even when the wait fails, so
		// later tests do not start with an offline frame.
		try {
			enter(field, "get 0x0101");
			waitForConsole(panel, "OFFLINE\n");
		} finally {
			frame.setOnline(true);
		}
	}
}
