/*
 * Checks that the debug console command is disabled for the frame and enabled for a device. It
 * opens a console editor bound to that device, and running it again for the same device reuses the
 * one editor.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.OPEN_DEBUG_CONSOLE;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.isEnabled;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.openConsole;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.rice.dashboardsuite.app.SimulatedHost;

import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OpenDebugConsoleTest {

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void opensOneConsoleEditorForAnOgpDevice() throws Exception {
		select(SimulatedHost.getFrameWrapper());
		assertFalse(isEnabled(OPEN_DEBUG_CONSOLE));
		select(device(0));
		assertTrue(isEnabled(OPEN_DEBUG_CONSOLE));

		OgpDebugConsolePanel panel = openConsole(device(0), OgpDebugConsolePanel.class);
		IEditorPart editor = page().getActiveEditor();
		assertEquals(ConsoleDebugEditor.ID, editor.getSite().getId());
		// The panel holds the very device object of the tree node.
		assertSame(device(0).getDevice(), panel.getDevice());

		// A second open for the same device must activate the existing editor rather than add
		// another, leaving one editor reference.
		openConsole(device(0), OgpDebugConsolePanel.class);
		assertSame(editor, page().getActiveEditor());
		assertEquals(1, page().getEditorReferences().length);
	}
}
