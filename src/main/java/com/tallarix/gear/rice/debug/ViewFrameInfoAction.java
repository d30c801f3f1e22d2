/*
 * Adds OGP port details to the connection info table for frame connections. The base rows are
 * added first. A "More Information" section follows only when the tree object is a FrameWrapper
 * whose frame is an OgpGearFrame. That section shows whether the port is open and the size of its
 * receive queue, or a single placeholder row when the frame has no port.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.OgpGearFrame;
import com.tallarix.gear.ogp.OgpPort;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.actions.ViewConnectionInfoAction;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;

import org.eclipse.swt.widgets.Table;

/**
 * Provides additional connectable details for the open frame connection info.
 */
public class ViewFrameInfoAction extends ViewConnectionInfoAction
{
	/*
	 * @see com.tallarix.rice.dashboardsuite.actions.ViewConnectionInfoAction#addAdditionalProperties
	 */
	protected void addAdditionalProperties(Table table, IConnectableTreeObject connectableObj,
			ConnectionSettings conObj) {
		// The base properties go first so that the frame rows appear beneath them.
		super.addAdditionalProperties(table, connectableObj, conObj);
		
		// Only continue if Frame connection.
		if (connectableObj instanceof FrameWrapper)
		{
			GearFrame frame = ((FrameWrapper)connectableObj).getFrame();
			if (frame instanceof OgpGearFrame)
			{
				OgpGearFrame ogFrame = (OgpGearFrame)frame;
				
				addSectionHeader(table, "More Information");
				
				// dump port info.
				OgpPort port = ogFrame.getPort();
				if (port != null) {
					addTableRow(table, "Port Open", String.valueOf(port.isOpen()));
					addTableRow(table, "RX Queue Size", String.valueOf(port.getQueueSize()));
				} else {
					addTableRow(table, "Port is null", "");
				}
				
			}
		}		
	}

}
