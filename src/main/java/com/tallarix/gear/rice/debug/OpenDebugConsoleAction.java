/*
 * Workbench action enabled only for device wrappers whose device is an OgpDevice or a JsonDevice.
 * Running it opens the console debug editor for the selection, with the input tagged "console".
 * Because MATCH_ID | MATCH_INPUT is used, an open editor with the same ID and an equal input is
 * activated instead of a second one being opened. A PartInitException is shown in an error dialog
 * and the action reports false.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.device.json.JsonDevice;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenDebugConsoleAction extends AbstractObjectAction<IDeviceWrapper>
{
	protected Class<IDeviceWrapper> getAdapterClass()
	{
		return IDeviceWrapper.class;
	}

	@Override
	protected boolean actionEnabledFor(IDeviceWrapper selected)
	{
		if(selected != null && (selected.getDevice() instanceof OgpDevice || selected.getDevice() instanceof JsonDevice))
			return true;
		else
			return false;
	}

	@Override
	protected boolean runAction(IDeviceWrapper selected)
	{
		IEditorInput ei;
		ei = new IdentifiableObjectEditorInput(selected, "console"); //$NON-NLS-1$

		try
		{
			this.getWindow().getActivePage().openEditor(ei, "com.tallarix.gear.rice.debug.ConsoleDebugEditor", true, //$NON-NLS-1$
					IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		}
		catch(PartInitException e)
		{
			MessageDialog.openError(this.getWindow().getShell(),
					"Error", //$NON-NLS-1$
					"Error opening editor:" + e.getMessage()); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
