// Stand-in for the host's device-tree object listener.
package com.tallarix.rice.dashboardsuite.tree;

public interface ITreeObjectListener {
	void treeObjectUpdated(TreeObject obj);

	void treeObjectClosed(TreeObject obj);

	void replaceTreeObject(TreeObject oldObject, TreeObject newObject);
}
