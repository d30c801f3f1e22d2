// Stand-in for the host's parameter menu: a named list of OIDs shown together.
package com.tallarix.gear.param;

public class OidMenu {
	private final String name;
	private final ObjectID[] oids;

	public OidMenu(String name, ObjectID... oids) {
		this.name = name;
		this.oids = oids;
	}

	public String getName() {
		return name;
	}

	public ObjectID[] getOids() {
		return oids;
	}
}
