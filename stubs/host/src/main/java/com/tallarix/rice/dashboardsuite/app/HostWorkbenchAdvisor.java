// Stand-in for the host's workbench advisor: starts the simulated host and opens its perspective.
package com.tallarix.rice.dashboardsuite.app;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public void preStartup() {
		SimulatedHost.start();
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return HostPerspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new Point(1200, 800));
				getWindowConfigurer().setTitle("Device Control (host stand-in)");
			}
		};
	}
}
