// Stand-in for the host's perspective: the device tree beside the editor area.
package com.tallarix.rice.dashboardsuite.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HostPerspective implements IPerspectiveFactory {
	public static final String ID = "com.tallarix.host.stub.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.addView(DeviceTreeView.ID, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
