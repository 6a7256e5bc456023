/*
 * Parses JSON text into a given class with one shared Gson instance.
 */
package com.alterex.eagle.tools;

import com.google.gson.Gson;

public class JSONUtils {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

}
