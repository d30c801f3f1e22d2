// Stand-in for the host's parameter menu: the OIDs shown together.
package com.tallarix.gear.param;

public class OidMenu {
	private final ObjectID[] oids;

	public OidMenu(ObjectID... oids) {
		this.oids = oids;
	}

	public ObjectID[] getOids() {
		return oids;
	}
}
