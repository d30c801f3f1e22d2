package com.tallarix.gear.rice.debug;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * What the tests share: the command ids, the workbench page, and waiting for asynchronous work
 * while the UI thread keeps running.
 */
final class WorkbenchSupport {
	static final String OPEN_DEBUG_CONSOLE = "com.tallarix.gear.rice.debug.command.opendebugconsole";
	static final String OPEN_FRAME_CONSOLE = "com.tallarix.gear.rice.debug.command.openframeconsole";
	static final String VIEW_FRAME_INFO = "com.tallarix.gear.rice.debug.command.viewframeinfo";
	static final String DUMP_HIDDEN_PARAMETERS = "com.tallarix.gear.rice.debug.command.dumphiddenparameters";
	static final String OPEN_DEBUG_INFORMATION = "com.tallarix.gear.rice.debug.command.opengeardebuginformation";
	static final String[] COMMAND_IDS = { OPEN_DEBUG_CONSOLE, OPEN_FRAME_CONSOLE, VIEW_FRAME_INFO, DUMP_HIDDEN_PARAMETERS,
			OPEN_DEBUG_INFORMATION };

	private WorkbenchSupport() {
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static ICommandService commands() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	/** Runs the UI thread's event loop until the condition holds; fails after ten seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
