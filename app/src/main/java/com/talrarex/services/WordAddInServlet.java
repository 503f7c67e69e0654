package com.talrarex.services;

import javax.servlet.ServletException;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;

/**
 * The SOAP endpoint (XFire) the Word add-in calls: WordAddInService under the servlet's path, each
 * call checked by the restriction handler (the addresses allowed in the servlet's allowedIP
 * parameter, separated by ";"; any address when it is empty).
 */
public class WordAddInServlet extends XFireServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init();
		XFire xfire = getXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager(), new AegisBindingProvider())
				.create(IWordAddInService.class, "WordAddInService", null, null);
		service.setInvoker(new BeanInvoker(new WordAddInServiceImpl()));
		service.setProperty("allowedIP", getInitParameter("allowedIP"));
		service.addInHandler(new WordAddInRestrictionHandler());
		xfire.getServiceRegistry().register(service);
	}
}
