package com.valdador.cuf.search.custom;

import java.util.HashMap;
import java.util.Map;

/**
 * A search window's finder that the window hands parameters (values of the form) before it finds.
 */
public abstract class ParameterizedSimpleDataFinder {

	private Map<String, Object> parameters = new HashMap<String, Object>();

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters == null ? new HashMap<String, Object>() : parameters;
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}
}
