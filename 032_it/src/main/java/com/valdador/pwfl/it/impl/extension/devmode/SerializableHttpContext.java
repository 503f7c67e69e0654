/*
 * Serializable copy of an Arquillian HTTPContext: the constructor takes name, host, port and each
 * servlet's name and context root, and asHttpContext() builds a new HTTPContext from them, so
 * DeploymentInterceptor can store the context in a file between runs.
 */
package com.valdador.pwfl.it.impl.extension.devmode;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jboss.arquillian.container.spi.client.protocol.metadata.HTTPContext;
import org.jboss.arquillian.container.spi.client.protocol.metadata.Servlet;

public class SerializableHttpContext implements Serializable {

    /**
     * Kept fixed so files written earlier stay readable as long as the field layout is unchanged.
     */
    private static final long serialVersionUID = 624005356449966994L;

    private String host;
    private String name;
    private int port;
    private Set<SerializableServlet> servlets;

    public SerializableHttpContext(HTTPContext context) {
        this.name = context.getName();
        this.host = context.getHost();
        this.port = context.getPort();

        // A HashSet keeps no order, so the rebuilt context may list servlets in another order;
        // SerializableServlet has no equals or hashCode, so no entry is merged.
        this.servlets = new HashSet<>();
        for (Servlet servlet : context.getServlets()) {
            this.servlets.add(new SerializableServlet(servlet));
        }
    }

    private static class SerializableServlet implements Serializable {

        private static final long serialVersionUID = 2612345412362304312L;

        private String name;
        private String contextRoot;

        public SerializableServlet(Servlet servlet) {
            this.name = servlet.getName();
            this.contextRoot = servlet.getContextRoot();
        }
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Set<SerializableServlet> getServlets() {
        return servlets;
    }

    public HTTPContext asHttpContext() {
        HTTPContext context = new HTTPContext(name, host, port);
        for (SerializableServlet servlet : getServlets()) {
            context.add(new Servlet(servlet.name, servlet.contextRoot));
        }
        return context;
    }

}
