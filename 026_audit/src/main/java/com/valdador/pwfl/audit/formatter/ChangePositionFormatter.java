/*
 * Builds the ordered display parameters for a position change. Id and symbol are copied as is, the
 * name goes through getCustomName, and the higher position and organizational unit go through
 * buildSymbolAndNameChange. Any exception is logged and answered with an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePositionFormatter extends Formatter {

	private static final Logger log = LoggerFactory.getLogger(ChangePositionFormatter.class);
	
	private final String positionIdKey = "positionId";
	
	private final String positionNameKey = "positionName";
	
	private final String positionSymbolKey = "positionSymbol";
	
	private final String positionHigherPositionKey = "positionHigherPosition";
	
	private final String positionOrganizationalUnitKey = "positionOrganizationalUnit";
	
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
		try{
			String positionId = map.get(positionIdKey);
			String positionName = map.get(positionNameKey);
			String positionSymbol = map.get(positionSymbolKey);
			String positionHigherPosition = map.get(positionHigherPositionKey);
			String positionOrganizationalUnit = map.get(positionOrganizationalUnitKey);
			// Entries keep the order they are put in: id, name, symbol, higher position, unit.
			// Absent input keys become null-valued entries rather than being skipped.
			LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
			formattedMap.put(AuditParamsNames.POSITION_ID.toString(), positionId);
			formattedMap.put(AuditParamsNames.POSITION_NAME.toString(), getCustomName(positionName));
			formattedMap.put(AuditParamsNames.POSITIONSYMBOL.toString(), positionSymbol);
			formattedMap.put(AuditParamsNames.POSITIONHIGHERPOSITION.toString(), buildSymbolAndNameChange(positionHigherPosition));
			formattedMap.put(AuditParamsNames.POSITIONORGANIZATIONALUNIT.toString(), buildSymbolAndNameChange(positionOrganizationalUnit));
			return formattedMap;
		}
		catch(Exception e){
			// After an exception nothing partial is returned; the caller only ever sees the full
			// map or an empty one.
			log.error(e.getMessage(), e); 
			return new LinkedHashMap<String,String>();
		}
	}
}
