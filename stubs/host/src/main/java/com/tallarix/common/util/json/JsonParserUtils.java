// Stand-in for the host's JSON utilities: serialisation handed on to Gson.
package com.tallarix.common.util.json;

import com.google.gson.GsonBuilder;

import java.util.Map;

public class JsonParserUtils {
	private static final JsonParserUtils DEFAULT = new JsonParserUtils();

	public static JsonParserUtils getDefault() {
		return DEFAULT;
	}

	/** The map as JSON text; pretty gives one member a line, indented. */
	public String serializeJSON(Map<String, Object> json, boolean pretty) {
		GsonBuilder builder = new GsonBuilder();
		if (pretty) {
			builder.setPrettyPrinting();
		}
		return builder.create().toJson(json);
	}
}
