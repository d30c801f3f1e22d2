// Stand-in for the host's device-tree object that has a connection.
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

public interface IConnectableTreeObject {
	ConnectionSettings getConnectionSettings();
}
