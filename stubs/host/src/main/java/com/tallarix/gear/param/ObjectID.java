// Stand-in for the host's parameter object id: a numeric OID, equal by value.
package com.tallarix.gear.param;

public final class ObjectID {
	private final int id;

	public ObjectID(int id) {
		this.id = id;
	}

	/** Reads "0x0102" as hexadecimal and "258" as decimal. */
	public static ObjectID parse(String text) {
		return new ObjectID(Integer.decode(text.trim()));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ObjectID && ((ObjectID) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return String.format("0x%04X", id);
	}
}
