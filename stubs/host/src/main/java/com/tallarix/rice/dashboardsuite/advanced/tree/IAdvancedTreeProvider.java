// Stand-in for the host's view that shows an advanced product tree.
package com.tallarix.rice.dashboardsuite.advanced.tree;

public interface IAdvancedTreeProvider {
	AdvancedProductTreeRoot getAdvancedTreeRoot();
}
