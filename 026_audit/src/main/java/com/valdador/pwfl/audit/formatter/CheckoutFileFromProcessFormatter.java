package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * Klasa formatująca parametry dla filearchive.CheckoutFileFromProcess.
 * Kopiująca plik z procesu do archiwum.
 */
 
public class CheckoutFileFromProcessFormatter extends Formatter{

	/**
	 * Standardowy obiekt Loggera.
	 */
	public static Logger log = Logger.getLogger(CheckoutFileFromProcessFormatter.class);
	
	/**
	 * There is no try block, so an exception propagates to the caller. The single entry holds the
	 * file id, or null if the key is absent.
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
