// Stand-in for the host's observer of one identifiable object.
package com.tallarix.rice.dashboardsuite.identifiable;

public interface IdentifiableObjectObserver {
	/** The object under the identifier now, or null when it is gone. */
	void identifiableObjectUpdated(String primaryIdentifier, IIdentifiableObject currentObject);
}
