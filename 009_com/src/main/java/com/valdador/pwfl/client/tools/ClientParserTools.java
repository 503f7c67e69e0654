/*
 * Provides static helpers that convert form and context strings into typed values and back. Dates
 * use yyyy-MM-dd, numbers accept a comma as the decimal mark, lists are joined with ";", and flat
 * maps are turned into row lists through DynamicTableFunctions. The map conversions wrap those
 * table functions by copying String-valued maps into Object-valued maps and back. Parse failures
 * are logged and turned into null or 0.0 rather than thrown, except in convertToDouble.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientParserTools {
	private static Logger log = Logger.getLogger(ClientTools.class);

	/**
	 * Each thread gets its own formatter, because SimpleDateFormat keeps mutable state during
	 * parse and format.
	 */
	private static final ThreadLocal<SimpleDateFormat> MPM_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	public static String getCurrentDateInMPMFormat() {

		Calendar calendar = Calendar.getInstance();
		return convertDateFromDateToString(calendar.getTime());
	}

	/**
	 * Returns null after logging when sDate is null or cannot be parsed. The formatter is lenient
	 * by default, so 30 February rolls over into March, and any text after a valid date is
	 * ignored.
	 */
	public static Date convertDateFromStringToDate(String sDate) {
		Date result = null;

		try {
			result = MPM_DATE_FORMAT.get().parse(sDate);

		} catch (Exception ex) {
			log.error("Nie powiodlo sie paroswanie daty");
			log.error(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * A missing key gives null, which the parse step turns into a null result.
	 */
	public static Date convertDateFromStringToDateFromFrom(Map<String, String> formData, String varId) {
		Date result = null;
		try {
			String sDate = formData.get(varId);
			result = convertDateFromStringToDate(sDate);
		} catch (Exception ex) {
			log.error("Nie powiodlo sie paroswanie daty");
			log.error(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * A null date throws NullPointerException from format.
	 */
	public static String convertDateFromDateToString(Date dDate) {

		return MPM_DATE_FORMAT.get().format(dDate);
	}

	public static String getLineSeparator() {
		return System.getProperty("line.separator");

	}

	/**
	 * Returns 0.0 when the key is missing, because null makes convertToDouble throw, and also when
	 * the text is not a number. For example, "1,5" gives 1.5.
	 */
	public static double parseStringToDoubleFromForm(Map<String, String> formData, String varId) {
		Double dValue = 0.0;
		String value = formData.get(varId);

		try {
			dValue = convertToDouble(value);

		} catch (Exception ex) {
			// missing or unparsable value leaves 0.0
		}

		return dValue;
	}

	/**
	 * Replaces every comma with a dot, so "1,5" gives 1.5, while "1,234.5" becomes "1.234.5" and
	 * throws NumberFormatException. Null input throws NullPointerException.
	 */
	public static Double convertToDouble(String value) throws Exception {
		value = value.replaceAll(",", ".");
		return Double.valueOf(value);
	}

	public static List<Map<String, String>> convertFromMapStringToListOfMaps(Map<String, String> contextMap,
			List<String> columnIds) {

		// Copies the list into an array so the varargs overload can be reused.
		String[] aColumnIds = new String[columnIds.size()];

		for (int i = 0; i < columnIds.size(); i++) {
			aColumnIds[i] = columnIds.get(i);
		}

		return convertFromMapStringToListOfMaps(contextMap, aColumnIds);

	}

	public static List<Map<String, String>> convertFromMapStringToListOfMaps(Map<String, String> contextMap,
			String... args) {

		Map<String, Object> objectMap = parseToMapObjectValues(contextMap);

		return convertFromMapToListOfMaps(objectMap, args);
	}

	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> contextMap,
			String... args) {

		return DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, args);
	}

	public static Map<String, String> convertFromListOfMapsToMap(List<Map<String, String>> listOfMap, String... args) {

		Map<String, Object> resultObject = DynamicTableFunctions.convertFromListOfMapsToMap(listOfMap, args);

		return parseToMapStringValues(resultObject);
	}

	public static Map<String, Object> parseToMapObjectValues(Map<String, String> toParse) {
		Map<String, Object> result = new HashMap<String, Object>();

		for (String id : toParse.keySet()) {
			result.put(id, toParse.get(id));
		}

		return result;
	}

	/**
	 * Calls toString on every value, so a null value throws NullPointerException.
	 */
	public static Map<String, String> parseToMapStringValues(Map<String, Object> toParse) {
		Map<String, String> result = new HashMap<String, String>();

		for (String id : toParse.keySet()) {
			result.put(id, toParse.get(id).toString());
		}

		return result;

	}
	
	/**
	 * Metoda zamienia listę elementów i tworzy z nich formułę typu x1;x2;x3;x4
	 * 
	 * @param listToConvert
	 */
	public static String convertToMPMList(Collection<String> listToConvert){ 
		// Joins in iteration order. An empty collection gives "", and a null element appears as
		// the text "null".
		StringBuilder sbResult = new StringBuilder(); 
		boolean firstResult= true;
		for(String record : listToConvert){
			if(firstResult){
				sbResult.append(record);
				firstResult = false;
			}else{
				sbResult.append(";"+ record);
			}
		}
		
		return sbResult.toString();
	}
	
	/**
	 * "#.##" rounds half-even to at most two decimals and drops trailing zeros, so 12.5 gives
	 * "12.5" and 3.0 gives "3". A locale comma separator is then replaced with a dot.
	 */
	public static String convertFromStringToAmount(Double value){
		String sAmount =new  DecimalFormat("#.##").format(value); 
		sAmount = sAmount.replace(",", ".");
		return sAmount;
	
	}

	/**
	 * Each HashMap is added as the same instance, not a copy.
	 */
	public static List<Map<String, String>> convertFormListHashMapToListMap(List<HashMap<String, String>> dataToConvert) {
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		for(HashMap<String, String> recordToConvert : dataToConvert){
			Map<String, String> resultRecord = recordToConvert;
			result.add(resultRecord);
		}
		
		
		return result;
	}
}
