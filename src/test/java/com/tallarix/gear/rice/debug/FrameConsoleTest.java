/*
 * Checks the frame console command. It is disabled for a device and for an offline frame, and
 * enabled for an online frame. It opens an editor whose frame panel shows, in its console, the
 * device of the slot chosen with the spinner, and no device for slot 2. The frame panel lives in
 * an AWT frame, so it is found by scanning the displayable frames.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.OPEN_FRAME_CONSOLE;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.execute;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.find;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.isEnabled;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.onEdt;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.select;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.app.SimulatedHost;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FrameConsoleTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void frameConsoleShowsTheDeviceInTheSpinnersSlot() throws Exception {
		FrameWrapper frame = SimulatedHost.getFrameWrapper();
		select(device(0));
		assertFalse(isEnabled(OPEN_FRAME_CONSOLE));
		frame.setOnline(false);
		try {
			select(frame);
			assertFalse(isEnabled(OPEN_FRAME_CONSOLE));
		} finally {
			frame.setOnline(true);
		}
		select(frame);
		assertTrue(isEnabled(OPEN_FRAME_CONSOLE));

		execute(OPEN_FRAME_CONSOLE);
		assertEquals(ConsoleFrameEditor.ID, page().getActiveEditor().getSite().getId());
		waitFor("the frame panel", () -> framePanel() != null);
		OgpDebugFramePanel framePanel = framePanel();
		OgpDebugConsolePanel console = find(framePanel, OgpDebugConsolePanel.class, p -> true);
		waitFor("the slot 0 device", () -> console.getDevice() == device(0).getDevice());

		JSpinner spinner = find(framePanel, JSpinner.class, s -> true);
		onEdt(() -> {
			// Spinner values are set on the event dispatch thread, and the console's device
			// changes afterwards, hence the waits.
			spinner.setValue(1);
			return null;
		});
		waitFor("the slot 1 device", () -> console.getDevice() == device(1).getDevice());
		onEdt(() -> {
			spinner.setValue(2);
			return null;
		});
		// Slot 2 holds the device whose console is the JSON one, so the OGP console gets no
		// device.
		waitFor("no device for the JSON slot", () -> console.getDevice() == null);
	}

	/** The frame panel in the open frame console. */
	private static OgpDebugFramePanel framePanel() {
		return Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable)
				.map(f -> find(f, OgpDebugFramePanel.class, p -> p.getActiveFrame() != null)).filter(p -> p != null).findFirst().orElse(null);
	}
}
