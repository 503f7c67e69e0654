package com.valdador.pwfl.client.processes.obslugawypadkow.tools;

import java.util.HashMap;

/**
 * Hands the data a protocol document was prepared with on to the task that runs after it.
 */
public final class StaticDataHolder {

	private static HashMap<String, String> data = new HashMap<String, String>();

	private StaticDataHolder() {
	}

	public static synchronized HashMap<String, String> getData() {
		return data;
	}

	public static synchronized void setData(HashMap<String, String> data) {
		StaticDataHolder.data = data;
	}
}
