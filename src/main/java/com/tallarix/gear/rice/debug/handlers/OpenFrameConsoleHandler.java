/*
 * Supplies the three hooks of AbstractObjectHandler for frame wrappers: the command is enabled
 * only for an online OgpGearFrame, and running it opens a console editor on the selected wrapper.
 */
package com.tallarix.gear.rice.debug.handlers;

import com.tallarix.gear.device.OgpGearFrame;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;
import com.tallarix.rice.dashboardsuite.handlers.AbstractObjectHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handles opening a debug console into the frame associated with the currently selected
 * FrameWrapper.
 */
public class OpenFrameConsoleHandler extends AbstractObjectHandler<FrameWrapper> {

	@Override
	protected Class<FrameWrapper> getAdapterClass() {
		return FrameWrapper.class;
	}


	@Override
	protected boolean actionEnabledFor(FrameWrapper selected) {
		// All three checks must pass, so a null wrapper, an offline frame or a frame of another
		// type disables the command.
		if (selected != null && selected.isOnline() && (selected.getFrame() instanceof OgpGearFrame)) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected boolean runAction(FrameWrapper selected, Shell shell) {
		IEditorInput ei = new IdentifiableObjectEditorInput(selected, "console");
		try {
			// Passing true activates the editor, and with MATCH_INPUT and MATCH_ID together an
			// open editor with the same input and id is reused.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(ei, "com.tallarix.gear.rice.debug.ConsoleFrameEditor",true,IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
			return true;
		} catch (PartInitException e) {
			// A PartInitException is shown to the user, and the method falls through to return
			// false.
			MessageDialog.openError(shell, "Error", "Error opening editor:" + e.getMessage());
		}
		return false;
	}
}
