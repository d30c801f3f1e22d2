// Stand-in for the host's SWT/Swing bridge: a Swing content pane embedded in an SWT composite through SWT_AWT.
package com.tallarix.common.lnf.rice.util;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JRootPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SWTSwingFriendlyFrame {
	private final Composite composite;
	private final Frame frame;
	private final JRootPane rootPane = new JRootPane();
	private volatile boolean disposed;

	private SWTSwingFriendlyFrame(Composite parent) {
		parent.setLayout(new FillLayout());
		composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		composite.addDisposeListener(e -> disposed = true);
		frame = SWT_AWT.new_Frame(composite);
		frame.add(rootPane);
	}

	/**
	 * Embeds a new frame in the parent and, once the caller has returned and kept the frame, runs
	 * the callback on the event dispatch thread, where it fills the content pane.
	 */
	public static SWTSwingFriendlyFrame createWithAWTCallback(Composite parent, Runnable callback) {
		SWTSwingFriendlyFrame swingFrame = new SWTSwingFriendlyFrame(parent);
		parent.getDisplay().asyncExec(() -> EventQueue.invokeLater(() -> {
			callback.run();
			swingFrame.frame.validate();
		}));
		return swingFrame;
	}

	public Container getContentPane() {
		return rootPane.getContentPane();
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void setFocus() {
		composite.setFocus();
	}

	public void dispose() {
		if (!composite.isDisposed()) {
			composite.dispose();
		}
	}
}
