// Stand-in for the host's registry of identifiable objects: the frames and devices of the device tree, by primary identifier.
package com.tallarix.rice.dashboardsuite.identifiable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IdentifiableObjectRegistry {
	private static final Map<String, IIdentifiableObject> objects = new ConcurrentHashMap<String, IIdentifiableObject>();
	private static final List<IdentifiableObjectObserver> observers = new CopyOnWriteArrayList<IdentifiableObjectObserver>();

	private IdentifiableObjectRegistry() {
	}

	/** Adds the object, or replaces the one under the same identifier. */
	public static void put(IIdentifiableObject object) {
		objects.put(object.getPrimaryIdentifier(), object);
		fire(object.getPrimaryIdentifier(), object);
	}

	public static void remove(String primaryIdentifier) {
		if (objects.remove(primaryIdentifier) != null) {
			fire(primaryIdentifier, null);
		}
	}

	public static IIdentifiableObject get(String primaryIdentifier) {
		return objects.get(primaryIdentifier);
	}

	public static List<IIdentifiableObject> getAll() {
		return new ArrayList<IIdentifiableObject>(objects.values());
	}

	/** The observer is told of every object that appears, is replaced or goes away. */
	public static void addObserver(IdentifiableObjectObserver observer) {
		observers.add(observer);
	}

	public static void removeObserver(IdentifiableObjectObserver observer) {
		observers.remove(observer);
	}

	private static void fire(String primaryIdentifier, IIdentifiableObject object) {
		for (IdentifiableObjectObserver observer : observers) {
			observer.identifiableObjectUpdated(primaryIdentifier, object);
		}
	}
}
