// Stand-in for the host's editor input over an identifiable object and a kind of editor; equal inputs open the same editor.
package com.tallarix.rice.dashboardsuite.editor;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class IdentifiableObjectEditorInput implements IEditorInput {
	private final IIdentifiableObject object;
	private final String kind;

	public IdentifiableObjectEditorInput(IIdentifiableObject object, String kind) {
		this.object = object;
		this.kind = kind;
	}

	public IIdentifiableObject getIdentifiableObject() {
		return object;
	}

	public String getPrimaryIdentifier() {
		return object.getPrimaryIdentifier();
	}

	@Override
	public String getName() {
		return object.getName() + " " + kind;
	}

	@Override
	public String getToolTipText() {
		return getName() + " (" + getPrimaryIdentifier() + ")";
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(object) ? adapter.cast(object) : null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IdentifiableObjectEditorInput && ((IdentifiableObjectEditorInput) obj).object.equals(object)
				&& ((IdentifiableObjectEditorInput) obj).kind.equals(kind);
	}

	@Override
	public int hashCode() {
		return object.hashCode() * 31 + kind.hashCode();
	}
}
