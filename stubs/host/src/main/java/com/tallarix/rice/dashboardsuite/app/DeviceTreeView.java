// Stand-in for the host's device tree: its frames and their devices by slot, with a context menu open to contributions.
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.gear.rice.tree.DeviceWrapper;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectObserver;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.util.Comparator;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

public class DeviceTreeView extends ViewPart implements IdentifiableObjectObserver, ITreeObjectListener {
	public static final String ID = "com.tallarix.host.stub.devicetree";

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return IdentifiableObjectRegistry.getAll().stream().filter(o -> o instanceof FrameWrapper).toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				return IdentifiableObjectRegistry.getAll().stream()
						.filter(o -> o instanceof DeviceWrapper && ((DeviceWrapper) o).getFrameWrapper() == parentElement)
						.sorted(Comparator.comparingInt(o -> ((DeviceWrapper) o).getDevice().getSlot())).toArray();
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof DeviceWrapper ? ((DeviceWrapper) element).getFrameWrapper() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof FrameWrapper;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof FrameWrapper) {
					return ((FrameWrapper) element).getName() + (((FrameWrapper) element).isOnline() ? "" : " (offline)");
				}
				DeviceWrapper device = (DeviceWrapper) element;
				return device.getDevice().getSlot() + ": " + device.getName();
			}
		});
		viewer.setInput(IdentifiableObjectRegistry.class);
		viewer.expandAll();
		getSite().setSelectionProvider(viewer);

		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
		getSite().registerContextMenu(menu, viewer);

		IdentifiableObjectRegistry.addObserver(this);
		for (IIdentifiableObject object : IdentifiableObjectRegistry.getAll()) {
			identifiableObjectUpdated(object.getPrimaryIdentifier(), object);
		}
	}

	@Override
	public void identifiableObjectUpdated(String primaryIdentifier, IIdentifiableObject currentObject) {
		if (currentObject instanceof FrameWrapper) {
			((FrameWrapper) currentObject).removeTreeObjectListener(this);
			((FrameWrapper) currentObject).addTreeObjectListener(this);
		}
		refresh();
	}

	@Override
	public void treeObjectUpdated(TreeObject obj) {
		refresh();
	}

	@Override
	public void treeObjectClosed(TreeObject obj) {
		refresh();
	}

	@Override
	public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
		refresh();
	}

	private void refresh() {
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
				viewer.expandAll();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		IdentifiableObjectRegistry.removeObserver(this);
		super.dispose();
	}
}
