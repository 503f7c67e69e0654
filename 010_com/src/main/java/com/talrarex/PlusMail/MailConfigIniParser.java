/*
 * Reads an INI file into a two-level map, from section name to a map of property name to string
 * value. INIFile supplies the section names, the property names and each value. A missing file
 * gives an empty map, and any exception raised while reading becomes a RuntimeException.
 */
package com.talrarex.PlusMail;

import com.talrarex.ini.INIFile;

import java.io.File;
import java.util.HashMap;

public class MailConfigIniParser {
	
	/**
	 * This field is public and is reassigned on every loadConfig call, so it holds the map from
	 * the latest call.
	 */
	public HashMap<String, HashMap<String, String>> mmIniFile;
	
	public HashMap<String, HashMap<String, String>> loadConfig(String configFilePath){
		
		mmIniFile = new HashMap<String, HashMap<String, String>>();
		String[] sections = null;
		String[] properties = null;
		try {
			File file = new File(configFilePath);
			INIFile obj = null;
			// A missing file returns the freshly created empty map instead of failing.
			if (file.exists()) obj = new INIFile(configFilePath);
			else return mmIniFile;
	
			sections = obj.getAllSectionNames();
		 	
			for (String section : sections) {
				properties = obj.getPropertyNames(section);
				HashMap<String, String> propertiesMap = new HashMap<String, String>();
				for (String property : properties) {
					propertiesMap.put(property, obj.getStringProperty(section, property));
				}
				mmIniFile.put(section,propertiesMap);
			}
		} 
		catch (Exception e) {
			// Any failure is printed to standard output and then reported to the caller
			// as an unchecked exception.
			System.out.println("Nie mozna zaladowac pliku ini");
			throw new RuntimeException("Nie mozna zaladowac pliku ini: " + configFilePath, e);
		}
		
		return mmIniFile;
		
		
	}

}
