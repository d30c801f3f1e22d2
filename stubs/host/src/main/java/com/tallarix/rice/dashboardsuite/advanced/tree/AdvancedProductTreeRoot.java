// Stand-in for the host's advanced product tree root, holding the tree object of its custom folder.
package com.tallarix.rice.dashboardsuite.advanced.tree;

public class AdvancedProductTreeRoot {
	private final Object customFolderRoot;

	public AdvancedProductTreeRoot(Object customFolderRoot) {
		this.customFolderRoot = customFolderRoot;
	}

	public Object getCustomFolderRoot() {
		return customFolderRoot;
	}
}
