package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * Klasa formatująca parametry dla filearchive.CheckoutFileFromArchive.
 * Wyciągająca plik z archiwum.
 */
public class CheckoutFileFromArchiveFormatter extends Formatter{
	/**
	 * Standardowy obiekt Loggera.
	 */
	public static Logger log = Logger.getLogger(CheckoutFileFromArchiveFormatter.class);
	
	/**
	 * There is no try block, so an exception reaches the caller instead of producing an empty map.
	 * A missing file id is stored as null.
	 */
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		/** pobranie parametrow z mapy. */
		String fileId = map.get("fileId");
		/** uzupelnienie mapy. */
		LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
		formattedMap.put(AuditParamsNames.FILE_ID.toString(), fileId);
		return formattedMap;
	}
}
