package com.valdador.client.integration.sap;

import javax.servlet.ServletException;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;

/**
 * The SOAP endpoint (XFire) through which SAP calls the content server service of the archive:
 * SAPContentServerService under the servlet's path, each call checked by the restriction handler.
 */
public class SAPContentServerServlet extends XFireServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init();
		XFire xfire = getXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager(), new AegisBindingProvider())
				.create(SAPContentServerService.class);
		service.setInvoker(new BeanInvoker(new SAPContentServerServiceImpl()));
		service.addInHandler(new SAPContentServerServiceRestrictionHandler());
		xfire.getServiceRegistry().register(service);
	}
}
