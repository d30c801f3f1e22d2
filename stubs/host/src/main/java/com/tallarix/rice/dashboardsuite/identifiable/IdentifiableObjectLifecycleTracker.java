// Stand-in for the host's tracker: follows the identifiable object under one primary identifier as it appears, is replaced or goes away.
package com.tallarix.rice.dashboardsuite.identifiable;

public class IdentifiableObjectLifecycleTracker implements IdentifiableObjectObserver {
	private final String primaryIdentifier;
	private final IdentifiableObjectObserver observer;
	private volatile IIdentifiableObject current;

	public IdentifiableObjectLifecycleTracker(String primaryIdentifier, IdentifiableObjectObserver observer) {
		this.primaryIdentifier = primaryIdentifier;
		this.observer = observer;
	}

	/** Reports the object as it is now, then every change to it until close. */
	public void startTracking() {
		IdentifiableObjectRegistry.addObserver(this);
		identifiableObjectUpdated(primaryIdentifier, IdentifiableObjectRegistry.get(primaryIdentifier));
	}

	public IIdentifiableObject getCurrentReference() {
		return current;
	}

	public void close() {
		IdentifiableObjectRegistry.removeObserver(this);
	}

	@Override
	public void identifiableObjectUpdated(String identifier, IIdentifiableObject object) {
		if (primaryIdentifier.equals(identifier)) {
			current = object;
			observer.identifiableObjectUpdated(identifier, object);
		}
	}
}
