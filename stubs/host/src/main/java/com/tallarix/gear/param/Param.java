// Stand-in for the host's device parameter: an OID, a name and a value.
package com.tallarix.gear.param;

public class Param<T> {
	private final ObjectID oid;
	private final String name;
	private volatile T value;

	public Param(ObjectID oid, String name, T value) {
		this.oid = oid;
		this.name = name;
		this.value = value;
	}

	public ObjectID getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}
}
