package com.valdador.plugin.framework.web.mvc.support;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import java.util.Collections;
import java.util.Enumeration;

/**
 * The configuration of a servlet that is created in code rather than registered with the container:
 * its name, and the servlet context of the web application it runs in; no init parameters.
 */
public class DelegatingServletConfig implements ServletConfig {

	private final String servletName;
	private final ServletContext servletContext;

	public DelegatingServletConfig(String servletName, ServletContext servletContext) {
		this.servletName = servletName;
		this.servletContext = servletContext;
	}

	@Override
	public String getServletName() {
		return servletName;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public String getInitParameter(String name) {
		return null;
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		return Collections.emptyEnumeration();
	}
}
