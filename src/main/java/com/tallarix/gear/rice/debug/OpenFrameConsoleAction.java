/*
 * Opens a console editor for an OGP frame selected in the workbench. getAdapterClass names
 * FrameWrapper as the object type, actionEnabledFor decides whether the action is offered, and
 * runAction wraps the object in an editor input tagged "console" and opens the editor by id on the
 * active page.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.device.OgpGearFrame;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Opens the Console Frame Editor for an OGP Frame.
 */
public class OpenFrameConsoleAction extends AbstractObjectAction<FrameWrapper> {
	protected Class<FrameWrapper> getAdapterClass() {
		return FrameWrapper.class;
	}

	/*
	 * @see com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction#actionEnabledFor
	 */
	protected boolean actionEnabledFor(FrameWrapper object) {
		// Enabled only for a non-null wrapper that is online and whose frame is an OgpGearFrame.
		// An offline frame or any other GearFrame type disables the action.
		return object != null && object.isOnline()
				&& object.getFrame() instanceof OgpGearFrame;
	}

	/**
	 * Launches a console frame editor for the frame.
	 */
	protected boolean runAction(FrameWrapper object) {
		IEditorInput input = new IdentifiableObjectEditorInput(object,
				"console");

		try {
			// MATCH_INPUT | MATCH_ID makes an editor that is already open with an equal input and
			// this id come to the front instead of opening a second one.
			getWindow().getActivePage().openEditor(
					input,
					"com.tallarix.gear.rice.debug.ConsoleFrameEditor",
					true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
		} catch (PartInitException e) {
			MessageDialog.openError(getWindow().getShell(), "Error",
					"Error opening editor:" + e.getMessage());
			// False is returned after the user has seen the error dialog.
			return false;
		}
		return true;
	}
}
