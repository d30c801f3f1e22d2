/*
 * Opens the view with id com.tallarix.gear.rice.debug.opengearinfo in the active page; any
 * failure, a missing window or page included, only prints a stack trace.
 */
package com.tallarix.gear.rice.debug.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.ui.PlatformUI;

/**
 * Handles opening our OGInfoView.
 */
public class OGInfoViewHandler  {

	@Execute
	public void execute() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.tallarix.gear.rice.debug.opengearinfo"); //$NON-NLS-1$

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
