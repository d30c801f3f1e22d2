/*
 * Binds five debug command ids to handler objects in the workbench's application context once the
 * workbench has started. earlyStartup only posts the work, and the lambda runs later on the
 * display thread, where it fetches the context and its handler service.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.rice.debug.handlers.DumpHiddenParametersHandler;
import com.tallarix.gear.rice.debug.handlers.OGInfoViewHandler;
import com.tallarix.gear.rice.debug.handlers.OpenDebugConsoleHandler;
import com.tallarix.gear.rice.debug.handlers.OpenFrameConsoleHandler;
import com.tallarix.gear.rice.debug.handlers.ViewFrameInformationHandler;

import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class GearRiceDebugStartup implements IStartup {

	@Override
	public void earlyStartup() {

		// The platform calls earlyStartup off the UI thread, so no workbench service is touched
		// directly here.
		activateHandlers();
	}
	
	/**
	 * Activates all the command handlers provided by this plugin.
	 */
	private void activateHandlers() {
		// Activation is deferred to the display thread via asyncExec.
		Display.getDefault().asyncExec(() -> {
			IEclipseContext appContext = PlatformUI.getWorkbench().getService(IEclipseContext.class);
			// Without an application context no handler is activated, and none of the five
			// commands gets a handler.
			if (appContext == null) {
				return;
			}
			
			// Activate our handlers
			EHandlerService handlerService = appContext.get(EHandlerService.class);
			// These four handlers are built with new, so nothing is injected into them; the
			// handler service supplies their method arguments when a command runs.
			handlerService.activateHandler("com.tallarix.gear.rice.debug.command.opendebugconsole", new OpenDebugConsoleHandler());
			handlerService.activateHandler("com.tallarix.gear.rice.debug.command.dumphiddenparameters", new DumpHiddenParametersHandler());
			handlerService.activateHandler("com.tallarix.gear.rice.debug.command.openframeconsole", new OpenFrameConsoleHandler());
			handlerService.activateHandler("com.tallarix.gear.rice.debug.command.opengeardebuginformation", new OGInfoViewHandler());
			// Use ContextInjectionFactory so that dependencies are injected into the handler
			ViewFrameInformationHandler viewFrameHandler = ContextInjectionFactory.make(ViewFrameInformationHandler.class, appContext);
			// The constructor of ViewFrameInformationHandler needs an ESelectionService, which
			// make resolves from appContext.
			handlerService.activateHandler("com.tallarix.gear.rice.debug.command.viewframeinfo", viewFrameHandler);
		});
	}
	
	
	
}
