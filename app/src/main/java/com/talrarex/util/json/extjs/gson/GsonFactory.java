package com.talrarex.util.json.extjs.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson the program writes its ExtJS answers with.
 */
public final class GsonFactory {

	private GsonFactory() {
	}

	public static GsonBuilder getGsonBuilder() {
		return new GsonBuilder();
	}

	public static Gson getGson() {
		return getGsonBuilder().create();
	}
}
