// Stand-in for the host's Swing device editor: embeds Swing through SWT_AWT and builds the page of the input's device on the event dispatch thread.
package com.tallarix.gear.rice.editors;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInput;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public abstract class SwingDeviceEditor extends EditorPart {
	private SWTSwingFriendlyFrame frame;

	protected abstract void createDevicePageInEDT(IDeviceWrapper deviceWrapper);

	protected abstract void createUnknownDevicePageInEDT();

	protected abstract void disposeAWTInEDT();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		frame = SWTSwingFriendlyFrame.createWithAWTCallback(parent, () -> {
			Object object = getEditorInput() instanceof IdentifiableObjectEditorInput
					? ((IdentifiableObjectEditorInput) getEditorInput()).getIdentifiableObject() : null;
			if (object instanceof IDeviceWrapper) {
				createDevicePageInEDT((IDeviceWrapper) object);
			} else {
				createUnknownDevicePageInEDT();
			}
		});
	}

	public SWTSwingFriendlyFrame getFrame() {
		return frame;
	}

	/** The primary identifier of the input's object. */
	public String getIdentifier() {
		return getEditorInput() instanceof IdentifiableObjectEditorInput
				? ((IdentifiableObjectEditorInput) getEditorInput()).getPrimaryIdentifier() : null;
	}

	@Override
	public void setFocus() {
		if (frame != null && !frame.isDisposed()) {
			frame.setFocus();
		}
	}

	@Override
	public void dispose() {
		SwingUtilities.invokeLater(this::disposeAWTInEDT);
		if (frame != null) {
			frame.dispose();
		}
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
