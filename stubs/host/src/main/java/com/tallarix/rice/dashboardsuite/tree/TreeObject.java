// Stand-in for the host's device-tree object: adapts to its own types and tells its listeners when it changes.
package com.tallarix.rice.dashboardsuite.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IAdaptable;

public abstract class TreeObject implements IAdaptable {
	private final List<ITreeObjectListener> listeners = new CopyOnWriteArrayList<ITreeObjectListener>();

	public void addTreeObjectListener(ITreeObjectListener listener) {
		listeners.add(listener);
	}

	public void removeTreeObjectListener(ITreeObjectListener listener) {
		listeners.remove(listener);
	}

	protected void fireTreeObjectUpdated() {
		for (ITreeObjectListener listener : listeners) {
			listener.treeObjectUpdated(this);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
