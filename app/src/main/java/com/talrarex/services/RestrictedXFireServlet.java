package com.talrarex.services;

import javax.servlet.ServletException;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.handler.Handler;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;

/**
 * A SOAP endpoint (XFire) whose service is answered by one bean, each call checked by a restriction handler.
 */
public abstract class RestrictedXFireServlet extends XFireServlet {

	private static final long serialVersionUID = 1L;

	/** Registers the service of the interface under the name (null: the interface's name), answered by the bean. */
	protected Service register(Class<?> serviceInterface, String name, Object bean, Handler restriction) throws ServletException {
		XFire xfire = getXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager(), new AegisBindingProvider())
				.create(serviceInterface, name, null, null);
		service.setInvoker(new BeanInvoker(bean));
		service.addInHandler(restriction);
		xfire.getServiceRegistry().register(service);
		return service;
	}
}
