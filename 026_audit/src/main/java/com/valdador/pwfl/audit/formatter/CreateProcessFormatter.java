/*
 * Formats the parameters of creating a new process. It looks up the XPDL package by id and adds
 * the process name (when given), the workflow process's name as the type, and the package name. A
 * blank process id returns the input map unchanged. Errors inside the lookup are logged and give
 * an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Klasa formatująca parametry dla definition.CreateProcessFile.
 * Tworzacy nowy proces.
 */
public class CreateProcessFormatter extends Formatter {
	/**
	 * Standardowy obiekt Loggera.
	 */
	public static Logger log = Logger.getLogger(CreateProcessFormatter.class);

	/**
	 * Parametry.
	 */
	 
	private final String processDefIdKey = "processId";

	private final String packageIdKey = "processPackageId";
	
	private final String procesName = "procesName";
	
	 
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
	
		if(StringUtils.isBlank(map.get(processDefIdKey)))
		{
			// This early return sits outside the try. The cast only succeeds when the caller
			// passed a LinkedHashMap; otherwise the ClassCastException reaches the caller.
			return (LinkedHashMap<String,String>)map;
		}

	/** pobranie parametrow z mapy. */
	String processDefId = null;
	String packageId = null;
	org.enhydra.shark.xpdl.elements.Package pack = null;
	WorkflowProcess wp = null;
	
	try{ 
	processDefId = map.get(processDefIdKey);
	packageId = map.get(packageIdKey);
	pack = XpdlPackageManager.getInstance().getPackage(packageId);

	/** uzupelnienie mapy. */
	LinkedHashMap<String,String> formattedMap = new LinkedHashMap<String,String>();
	// An unknown package leaves the map empty, not an error.
	if(pack!=null)
	{
	wp = pack.getWorkflowProcess(processDefId);
	// containsKey is used, so a present key with a null value still adds a null process name.
	if(map.containsKey(procesName)){
		formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), map.get(procesName));
	}
	// If wp is null this throws, and the catch returns an empty map.
	formattedMap.put(AuditParamsNames.PROCESS_TYPE.toString(), wp.getName());
	formattedMap.put(AuditParamsNames.PACKAGE_NAME.toString(), pack.getName());
	}
	return formattedMap;
		}catch(Exception e){
		log.error(e.getMessage(), e);
		return new LinkedHashMap<String,String>();
		} 
	} 
	 
}
