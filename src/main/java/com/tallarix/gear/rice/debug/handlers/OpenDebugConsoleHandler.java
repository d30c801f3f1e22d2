/*
 * Supplies the three hooks of AbstractObjectHandler for device wrappers: the type the selection is
 * adapted to, which selections enable the command, and the action, which opens a console editor on
 * the selected wrapper.
 */
package com.tallarix.gear.rice.debug.handlers;

import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.device.json.JsonDevice;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;
import com.tallarix.rice.dashboardsuite.handlers.AbstractObjectHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handles opening a debug console into the device associated with the currently selected
 * DeviceWrapper.
 */
public class OpenDebugConsoleHandler extends AbstractObjectHandler<IDeviceWrapper> {


	@Override
	protected Class<IDeviceWrapper> getAdapterClass() {
		return IDeviceWrapper.class;
	}


	@Override
	protected boolean actionEnabledFor(IDeviceWrapper selected) {
		// Enabled only for wrappers whose device is an OgpDevice or a JsonDevice; a null wrapper
		// or any other device type disables it.
		if (selected != null && ((selected.getDevice() instanceof OgpDevice) || (selected.getDevice() instanceof JsonDevice))) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected boolean runAction(IDeviceWrapper selected, Shell shell) {
			IEditorInput ei = new IdentifiableObjectEditorInput(selected, "console");
			try {
				// Matching on both input and editor id brings back an editor already open for this
				// wrapper's console instead of opening a second one.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(ei, "com.tallarix.gear.rice.debug.ConsoleDebugEditor",true,IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
				return true;
			} catch (PartInitException e) {
				// The error is shown to the user, and the method then falls through to return
				// false.
				MessageDialog.openError(shell, "Error", "Error opening editor:" + e.getMessage());
			}
			return false;
	}
}
