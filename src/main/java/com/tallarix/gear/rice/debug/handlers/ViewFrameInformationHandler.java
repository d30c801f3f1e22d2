/*
 * Extends the connection information table with rows about the port of an OgpGearFrame, added
 * after the rows the base class writes.
 */
package com.tallarix.gear.rice.debug.handlers;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.OgpGearFrame;
import com.tallarix.gear.ogp.OgpPort;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.handlers.ViewConnectionInfoHandler;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;

import jakarta.inject.Inject;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.widgets.Table;

public class ViewFrameInformationHandler extends ViewConnectionInfoHandler {


	/**
	 * The selection service comes from the context, which is why the startup code builds this
	 * handler with ContextInjectionFactory.make.
	 */
	@Inject
	public ViewFrameInformationHandler(ESelectionService selectionService) {
		super(selectionService);
	}
	
	
	@Override
	protected void addAdditionalProperties(Table table, IConnectableTreeObject connectable, ConnectionSettings cs) {
		super.addAdditionalProperties(table, connectable, cs);
		GearFrame frame;
		OgpGearFrame ogpFrame;
		// Any connectable that is not a FrameWrapper holding an OgpGearFrame gets only the base
		// rows, with no extra section.
		if(connectable instanceof FrameWrapper) {
			if((frame = ((FrameWrapper)connectable).getFrame()) instanceof OgpGearFrame) {
				ogpFrame = (OgpGearFrame)frame;
				addSectionHeader(table, "More Information");
				OgpPort port;
				
				if((port = ogpFrame.getPort()) != null) {
					addTableRow(table, "Port Open", String.valueOf(port.isOpen()));
					addTableRow(table, "RX Queue Size", String.valueOf(port.getQueueSize()));
					
					
				}else {
					// A null port still adds one row, so the section header never stands empty.
					addTableRow(table, "Port is null", "");
				}
			}
			
		}
	}

}
