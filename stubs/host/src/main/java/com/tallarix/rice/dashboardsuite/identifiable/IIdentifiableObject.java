// Stand-in for the host's identifiable object: a device-tree object known by a primary identifier.
package com.tallarix.rice.dashboardsuite.identifiable;

public interface IIdentifiableObject {
	String getPrimaryIdentifier();

	String getName();
}
