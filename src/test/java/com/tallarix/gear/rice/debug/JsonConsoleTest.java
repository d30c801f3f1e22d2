/*
 * Checks the JSON console for the slot 2 device. With both direction toggles on, it shows requests
 * and replies as compact JSON, and Line Wrap switches to indented output. Once the toggles are
 * off, no more text is added.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.click;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.openConsole;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.pause;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitForConsole;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JsonConsoleTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void jsonMessagesShowAsJsonTextWhileTheirTogglesAreOn() throws Exception {
		JsonDebugConsolePanel panel = openConsole(device(2), JsonDebugConsolePanel.class);

		click(panel, "Outgoing");
		click(panel, "All Incoming");
		waitForConsole(panel, "O: {\"request\":\"status\",\"seq\":");
		// The sequence number varies, so the reply is matched in pieces around it.
		waitForConsole(panel, "I: {\"seq\":");
		waitForConsole(panel, ",\"reply\":\"status\",\"device\":\"Audio Router\",\"slot\":2,");

		click(panel, "Line Wrap");
		waitForConsole(panel, "O: {\n  \"request\": \"status\",\n  \"seq\": ");

		click(panel, "Outgoing");
		click(panel, "All Incoming");
		// The first pause lets text already queued reach the console; the text must then stay the
		// same for 2.5 more seconds.
		pause(300);
		String shown = panel.getConsoleWindow().getText();
		pause(2500);
		assertEquals(shown, panel.getConsoleWindow().getText());
	}
}
