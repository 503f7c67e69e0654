/*
 * Copies the view id and then the protection id of a deleted view protection into audit
 * parameters, in that display order.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DeleteViewProtectionFormatter extends Formatter {

	/**
	 * Both fields hold input key names. The values are copied unchanged, or stored as null when
	 * absent.
	 */
	private final String protectionId = "protectionId";
	private final String viewId = "viewId";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
			formattedMap.put(AuditParamsNames.VIEW_ID.toString(), map.get(viewId));
			formattedMap.put(AuditParamsNames.PROTECTION_ID.toString(), map.get(protectionId));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<>();
	}
}
