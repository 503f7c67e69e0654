/*
 * Names HTTP link configuration keys, whose mixed-case spellings such as Name, Url and buttonName
 * must match exactly; getConfigOption returns UNSUPPORTED for null or unknown keys.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum HttpLinkConfig {
	type,
	Name,
	buttonName,
	Url,
	Params,
	VariableId,
	variableName,
	saveForm,
	actionLink,
	windowConf,
	destination,
	UNSUPPORTED,
	Tooltip,
	hideFrame;
	
	public static HttpLinkConfig getConfigOption(String optionName){
		HttpLinkConfig option;
		try{
			option = HttpLinkConfig.valueOf(optionName);
		}catch(Exception ex){
			option = HttpLinkConfig.UNSUPPORTED;
		}
		return option;
	}
}
