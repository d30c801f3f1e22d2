/*
 * An Eclipse editor part that embeds a Swing OgpDebugFramePanel and keeps it showing the GearFrame
 * of whatever object currently holds the editor input's primary identifier. createPartControl
 * builds the embedded frame, whose callback adds the panel and starts a lifecycle tracker. Tracker
 * notifications and updates from the current FrameWrapper both lead to checkFrameWrapper, which
 * re-reads the tracker's reference and hands it to setCurrentWrapper. That method moves the tree
 * listener to the new wrapper and updates the panel's active frame. Disposal closes the tracker
 * and panel, deferring that work to the event thread when called from elsewhere.
 */
package com.tallarix.gear.rice.debug;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.editor.IDelayedInput;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectLifecycleTracker;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectObserver;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ConsoleFrameEditor extends EditorPart implements
		IdentifiableObjectObserver 
{
	
	public static final String ID = "com.tallarix.gear.rice.debug.ConsoleFrameEditor";
	
	/**
	 * Only updates matter: each one re-derives the wrapper from the tracker. Close and replacement
	 * events are ignored.
	 */
	private ITreeObjectListener treeListener = new ITreeObjectListener()
	{
		public void treeObjectUpdated(TreeObject obj) 
		{
			checkFrameWrapper();
		}
		public void treeObjectClosed(TreeObject obj) 
		{
		}
		public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) 
		{
		}
	};
	
	/**
	 * Changed only in setCurrentWrapper, so treeListener is registered on at most this one wrapper
	 * at a time.
	 */
	private FrameWrapper currentWrapper;
	
	private IdentifiableObjectLifecycleTracker tracker;
	private SWTSwingFriendlyFrame swingFrame;

	private OgpDebugFramePanel debug;
	
	/**
	 * Saving does nothing; isDirty always returns false, so the editor never asks to save.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) 
	{
	}

	@Override
	public void doSaveAs() 
	{
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException 
	{
		// Other input types are rejected because createPartControlEDT casts the input to
		// IdentifiableObjectEditorInput.
		if (!(input instanceof IdentifiableObjectEditorInput)) {
			throw new PartInitException("Invalid input type");
		}
		setSite(site);
        setInput(input);
		setPartName(getEditorInput().getName());
	}

	@Override
	public boolean isDirty() 
	{
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() 
	{
		return false;
	}

	@Override
	public void createPartControl(Composite parent) 
	{
		// The Swing content is built in the callback handed to the embedded frame, not directly in
		// this method.
		swingFrame = SWTSwingFriendlyFrame.createWithAWTCallback(parent, 
				new Runnable()
				{
					public void run() 
					{
						createPartControlEDT();
					}
				});

	}

	@SuppressWarnings("deprecation")
	protected void createPartControlEDT()
	{
		// The panel starts with no frame and gets one once the tracker resolves a FrameWrapper.
		debug = new OgpDebugFramePanel(null);
		swingFrame.getContentPane().setLayout(new BorderLayout());
		swingFrame.getContentPane().add(debug, BorderLayout.CENTER);
		// The panel is created before tracking starts because tracker notifications end in
		// setCurrentWrapper, which calls into debug.
		tracker = new IdentifiableObjectLifecycleTracker(
				((IdentifiableObjectEditorInput)getEditorInput()).getPrimaryIdentifier(),
				this);
		tracker.startTracking();
	}
	
	protected void checkFrameWrapper()
	{
		// Requires createPartControlEDT to have created the tracker. Any other object, including
		// null, clears the wrapper.
		IIdentifiableObject io = tracker.getCurrentReference(); 
		if (io instanceof FrameWrapper) {
			setCurrentWrapper((FrameWrapper) io);
		} else {
			setCurrentWrapper(null);
		}
	}
	
	/**
	 * Synchronized so each call's remove, assign and add sequence on currentWrapper runs as one
	 * step.
	 */
	protected synchronized void setCurrentWrapper(FrameWrapper w)
	{
		// When the wrapper is unchanged, the listener is not added again, but the active frame
		// below is still refreshed, so a tree update picks up a new frame.
		if (currentWrapper != w) 
		{
			if (currentWrapper != null) {
				currentWrapper.removeTreeObjectListener(treeListener);
			}
			currentWrapper = w;		
			if (currentWrapper != null) {
				currentWrapper.addTreeObjectListener(treeListener);
			}
		}
		if (w != null)
		{
			// A wrapper without a frame clears the panel, just as having no wrapper does.
			GearFrame frame = w.getFrame();
			if (frame != null) {
				debug.setActiveFrame(frame);
			} else {
				debug.setActiveFrame(null);
			}
		} else {
			debug.setActiveFrame(null);
		}
	}
	
	@Override
	public void setFocus() 
	{
		if (!swingFrame.isDisposed()) {
			swingFrame.setFocus();
		}
	}
	
	@Override
	public void dispose() 
	{
		// Off the event thread, the Swing teardown is queued with invokeLater, so it can run after
		// swingFrame and the part below are already disposed.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run() {
							disposeAWTInEDT();
						}
					});
		}
		else
		{
			disposeAWTInEDT();
		}
		// A delayed input is told the editor has closed.
		IEditorInput input = getEditorInput();
		if (input instanceof IDelayedInput)
		{
			((IDelayedInput)input).editorClosed();
		}
		swingFrame.dispose();
		super.dispose();
	}
	
	protected void disposeAWTInEDT()
	{
		// tracker is null if the part control was never built, and then neither the panel nor a
		// wrapper is there to let go of.
		if (tracker != null) {
			// Closing the tracker and then passing null removes the tree listener from the last
			// wrapper and clears the panel's frame.
			tracker.close();
			// Stop tracking
			setCurrentWrapper(null);
		}
		// debug is null when the frame's callback never ran.
		if (debug != null) 
		{
			debug.dispose();
		}
	}

	/**
	 * Both arguments are ignored; the current object is always read back from the tracker.
	 */
	public void identifiableObjectUpdated(String primaryIdentifier,
			IIdentifiableObject currentObject) 
	{
		checkFrameWrapper();
	}

}
