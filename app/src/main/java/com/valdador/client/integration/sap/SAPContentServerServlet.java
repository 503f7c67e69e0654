package com.valdador.client.integration.sap;

import javax.servlet.ServletException;

import com.talrarex.services.RestrictedXFireServlet;

/**
 * The SOAP endpoint (XFire) through which SAP calls the content server service of the archive:
 * SAPContentServerService under the servlet's path, each call checked by the restriction handler.
 */
public class SAPContentServerServlet extends RestrictedXFireServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init();
		register(SAPContentServerService.class, null, new SAPContentServerServiceImpl(), new SAPContentServerServiceRestrictionHandler());
	}
}
