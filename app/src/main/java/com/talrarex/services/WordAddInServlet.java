package com.talrarex.services;

import javax.servlet.ServletException;

/**
 * The SOAP endpoint (XFire) the Word add-in calls: WordAddInService under the servlet's path, each
 * call checked by the restriction handler (the addresses allowed in the servlet's allowedIP
 * parameter, separated by ";"; any address when it is empty).
 */
public class WordAddInServlet extends RestrictedXFireServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init();
		register(IWordAddInService.class, "WordAddInService", new WordAddInServiceImpl(), new WordAddInRestrictionHandler())
				.setProperty("allowedIP", getInitParameter("allowedIP"));
	}
}
