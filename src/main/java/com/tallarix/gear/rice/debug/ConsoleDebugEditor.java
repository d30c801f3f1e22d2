/*
 * Fills the editor's Swing frame with a debug console panel picked by the device's concrete type
 * (OGP or JSON), or with a placeholder label while the device is still being located. Each page
 * method asserts it is on the AWT event dispatch thread and rebuilds the content pane from
 * scratch. The debugPanel field holds the current panel so the unknown-device page and teardown
 * can dispose it.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.device.json.JsonDevice;
import com.tallarix.gear.rice.editors.SwingDeviceEditor;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;

public class ConsoleDebugEditor extends SwingDeviceEditor
{
	public static final String ID = "com.tallarix.gear.rice.debug.ConsoleDebugEditor";
	
	/*============================================================
	 *                      Instance Variables
	 *===========================================================*/
	
	private AbstractDebugPanel debugPanel;
	
	/*============================================================
	 *                         Methods
	 *===========================================================*/
	
	@SuppressWarnings({ "deprecation" })
	protected void disposeAWTInEDT()
	{
		// Eclipse's Assert throws if this runs off the event dispatch thread, since Swing
		// components must only be touched there.
		Assert.isTrue(SwingUtilities.isEventDispatchThread());
		if (debugPanel!=null)
		{
			// Setting the field to null after disposing means a later teardown or page switch will
			// not dispose the same panel twice.
			debugPanel.dispose();
			debugPanel=null;
		}
		
		// The frame is null-checked here, unlike in the page methods; clearing the content pane
		// detaches the panel's components.
		if (getFrame()!=null)
		{
			getFrame().getContentPane().removeAll();
		}
	}

	@SuppressWarnings({ "deprecation" })
	protected void createDevicePageInEDT(IDeviceWrapper deviceW)
	{
		Assert.isTrue(SwingUtilities.isEventDispatchThread());
		// Once the frame is disposed, nothing more is added to it.
		if (getFrame().isDisposed()) {
			return;
		}
		// The panel is built only when the input wraps a device wrapper, but the device itself is
		// taken from the deviceW argument, not from the input.
		if (getEditorInput() instanceof IdentifiableObjectEditorInput) {
			IdentifiableObjectEditorInput editorInput = (IdentifiableObjectEditorInput) getEditorInput();
			if (editorInput.getIdentifiableObject() instanceof IDeviceWrapper) {
				Container container = getFrame().getContentPane();
				container.removeAll();
				container.setLayout(new BorderLayout());
				Device device = deviceW.getDevice();
				// A device that is neither OGP nor JSON leaves the pane empty, because removeAll
				// has already run, and leaves debugPanel as it was.
				if (device instanceof OgpDevice) {
					debugPanel = new OgpDebugConsolePanel((OgpDevice)device);
					container.add(debugPanel, BorderLayout.CENTER);
				} else if (device instanceof JsonDevice) {
					debugPanel = new JsonDebugConsolePanel((JsonDevice)device);
					container.add(debugPanel, BorderLayout.CENTER);
				}
			}
		}
	}

	/**
	 * Left empty, so requests to change the title image have no effect.
	 */
	@Override
	protected void setTitleImage(Image titleImage) 
	{
	}

	@SuppressWarnings("deprecation")
	protected void createUnknownDevicePageInEDT() 
	{
		Assert.isTrue(SwingUtilities.isEventDispatchThread());
		if (getFrame().isDisposed()) {
			return;
		}
		// The label uses HTML line breaks to show the status text, the input name and the
		// identifier on three lines.
		getFrame().getContentPane().removeAll();
		if (debugPanel != null) {
			debugPanel.dispose();
			debugPanel = null;
		}
		getFrame().getContentPane().setLayout(new BorderLayout());
		getFrame().getContentPane().add(new JLabel(
				new StringBuilder("<html>Attempting to locate device...<br>")
				.append(getEditorInput().getName())
				.append("<br>")
				.append(getIdentifier()).append("</html>").toString(), JLabel.CENTER));
	}
	
}
