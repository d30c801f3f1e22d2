/*
 * Drives the SWT debug information view opened for the slot 0 device. It checks the packet and
 * initialization counters and their reset, and that the print choice decides whether device
 * messages reach the log when the frame restarts. It also checks that the outline check box sets a
 * system property, that the print choice survives closing and reopening the view, and that the
 * title image is cached and disposed with the view. Controls are found by their captions and fired
 * with synthetic SWT events.
 */
package com.tallarix.gear.rice.debug;

import static com.tallarix.gear.rice.debug.WorkbenchSupport.OPEN_DEBUG_INFORMATION;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.control;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.device;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.execute;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.page;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.pause;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.select;
import static com.tallarix.gear.rice.debug.WorkbenchSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.OgpDevice;
import com.tallarix.gear.ogp.DebugCommand;
import com.tallarix.gear.rice.debug.view.OGInfoView;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.app.SimulatedHost;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class DebugInformationViewTest {
	/**
	 * Set by openView and used by value and click to scope their searches, so openView must run
	 * first.
	 */
	private Composite view;

	/** The value label beside the caption. */
	private Label value(String caption) {
		Label label = control(view, Label.class, l -> caption.equals(l.getText()));
		Control[] row = label.getParent().getChildren();
		// Relies on the value label being the caption's next sibling in the same parent.
		return (Label) row[Arrays.asList(row).indexOf(label) + 1];
	}

	private Combo openView() throws Exception {
		select(device(0));
		execute(OPEN_DEBUG_INFORMATION);
		Composite window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The view is located as the parent composite of its Total Packets caption inside the
		// workbench shell.
		view = control(window, Label.class, l -> "Total Packets:".equals(l.getText())).getParent();
		return control(view, Combo.class, c -> true);
	}

	private void click(String button) {
		// notifyListeners runs the selection listeners directly, without changing a check box's
		// selected state.
		control(view, Button.class, b -> button.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
	}

	private static void waitForBuiltDevices() {
		waitFor("the devices to be built", () -> SimulatedHost.getFrameWrapper().getFrame().getDevices().stream().allMatch(d -> d.isInitialized()));
	}

	/** Takes the frame offline and online again, which builds its devices again. */
	private static void restartFrame() {
		FrameWrapper frame = SimulatedHost.getFrameWrapper();
		frame.setOnline(false);
		frame.setOnline(true);
		waitForBuiltDevices();
	}

	@Test
	void viewCountsTheDevicesWorkAndLogsTheirMessagesAsChosen() throws Exception {
		Combo choice = openView();
		Label total = value("Total Packets:");
		Text log = control(view, Text.class, t -> true);

		waitForBuiltDevices();
		// This first reset clears the counts from start-up, so the single ping yields exactly two
		// packets.
		click("Reset");
		((OgpDevice) device(0).getDevice()).send(new DebugCommand("ping"));
		waitFor("two packets", () -> total.getText().equals("2"));
		click("Reset");
		waitFor("the counters reset", () -> total.getText().equals("0") && value("# Initialized:").getText().equals("0"));

		choice.setText("Print All");
		choice.notifyListeners(SWT.Modify, new Event());
		restartFrame();
		waitFor("a device's message", () -> log.getText().contains(": Video Processor A initialized in "));
		waitFor("three devices built", () -> value("# Initialized:").getText().equals("3"));

		choice.setText("Print Nothing");
		choice.notifyListeners(SWT.Modify, new Event());
		click("Reset");
		restartFrame();
		// A fixed pause is used because there is nothing to wait for when no message arrives; the
		// log must still be empty after it.
		pause(300);
		assertEquals("", log.getText());

		// The selection is set first because a synthetic Selection event does not toggle the check
		// box.
		control(view, Button.class, b -> "Draw OGLML Outlines".equals(b.getText())).setSelection(true);
		click("Draw OGLML Outlines");
		assertEquals("true", System.getProperty("dashbug"));

		page().hideView(page().findView(OGInfoView.ID));
		// The print choice made before hiding the view must come back when it is reopened.
		assertEquals("Print Nothing", openView().getText());
		// The title image is made once and goes with the view.
		IViewPart part = page().findView(OGInfoView.ID);
		Image image = part.getTitleImage();
		assertSame(image, part.getTitleImage());
		page().hideView(part);
		assertTrue(image.isDisposed());
	}
}
