// Stand-in for the host's parameter table of a device.
package com.tallarix.gear.param;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ParamList {
	private final List<Param<?>> params = new ArrayList<Param<?>>();

	public void add(Param<?> param) {
		params.add(param);
	}

	public Param<?> get(ObjectID oid) {
		for (Param<?> param : params) {
			if (param.getOid().equals(oid)) {
				return param;
			}
		}
		return null;
	}

	/** The parameters in the device's order, or sorted by OID. */
	public Param<?>[] getOrderedParams(boolean sortByOid) {
		List<Param<?>> ordered = new ArrayList<Param<?>>(params);
		if (sortByOid) {
			ordered.sort(Comparator.comparingInt(p -> p.getOid().hashCode()));
		}
		return ordered.toArray(new Param<?>[0]);
	}
}
