/*
 * Checks that start-up gives every debug command a handler and that the device tree's context menu
 * shows each command by name.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.COMMAND_IDS;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.commands;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.rice.dashboardsuite.app.DeviceTreeView;

import java.util.Arrays;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

class StartupTest {

	@Test
	void startupActivatesAHandlerForEachCommandInTheDeviceTreeMenu() throws NotDefinedException {
		// Handlers arrive after start-up, so this polls until all five commands are handled.
		waitFor("the start-up handlers", () -> Arrays.stream(COMMAND_IDS).allMatch(id -> commands().getCommand(id).isHandled()));

		StructuredViewer tree = (StructuredViewer) page().findView(DeviceTreeView.ID).getSite().getSelectionProvider();
		Menu menu = tree.getControl().getMenu();
		// The Show event makes the menu fill its items as it does when opened; Hide is sent after
		// reading them to close that cycle.
		menu.notifyListeners(SWT.Show, new Event());
		String[] items = Arrays.stream(menu.getItems()).map(MenuItem::getText).toArray(String[]::new);
		menu.notifyListeners(SWT.Hide, new Event());
		for (String id : COMMAND_IDS) {
			Command command = commands().getCommand(id);
			assertTrue(command.isDefined(), id);
			String name = command.getName();
			// Menu items are matched by the command's name, not its id.
			assertTrue(Arrays.asList(items).contains(name), name + " in " + Arrays.toString(items));
		}
	}
}
