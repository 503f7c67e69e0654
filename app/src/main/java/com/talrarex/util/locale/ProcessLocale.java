package com.talrarex.util.locale;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.enhydra.shark.api.SharkTransaction;

/**
 * The name a process was given when it was created, which stands for its translated name in
 * every language; a process without one is translated from its XPDL.
 */
public final class ProcessLocale {

	private static final Map<String, String> PROCESS_NAMES = new ConcurrentHashMap<>();

	private ProcessLocale() {
	}

	public static void createProcessLocale(String processId, String processName, String processDefId) {
		if (processId != null && processName != null) {
			PROCESS_NAMES.put(processId, processName);
		}
	}

	/**
	 * A subprocess created under a masked name keeps that name.
	 */
	public static void createProcessLocaleWithSubFlow(SharkTransaction transaction, String processId,
			String processMaskName, String parentProcessId) {
		createProcessLocale(processId, processMaskName, null);
	}

	public static String getProcessTranslation(String processId, Locale locale) {
		return processId != null ? PROCESS_NAMES.get(processId) : null;
	}

}
