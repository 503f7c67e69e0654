package com.valdador.pwfl.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.Globals;
import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A request to one of the program's servlets as web.xml registers it, made from behind
 * ActiveSessionFilter: the session holds the user's name and the user's context is active, as the
 * filter leaves them for a logged-in user (its licence check sends every user away while no
 * licence is loaded).
 */
public final class DispatcherCall {

    private static final ObjectMapper JSON = new ObjectMapper();

    private DispatcherCall() {
    }

    /** The JSON of an answer that must be 200. */
    public static JsonNode json(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JSON.readTree(response.getContentAsString());
    }

    /** A new user with no rights. */
    public static String clerk() {
        String userName = "clerk" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        return userName;
    }

    /** A request to the REST API (the "api-servlet" DispatcherServlet under /api); a JSON body when body is given. */
    public static MockHttpServletResponse api(Tomcat tomcat, String user, String method, String path, String body) throws Exception {
        MockHttpServletRequest request = request(tomcat, method, "/api", path);
        request.addHeader("Accept", "application/json");
        if (body != null) {
            request.setContentType("application/json");
            request.setCharacterEncoding("UTF-8");
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        return call(tomcat, "api-servlet", request, user);
    }

    public static MockHttpServletRequest request(Tomcat tomcat, String method, String servletPath, String pathInfo) {
        String path = pathInfo.replaceFirst("\\?.*", "");
        return query(new MockHttpServletRequest(context(tomcat).getServletContext(), method, servletPath + path), servletPath, pathInfo);
    }

    /**
     * A GET of a page whose forward goes through the web application's own dispatcher, as web.xml maps
     * the forward's path, so that the answer holds the page the JSP renders.
     */
    public static MockHttpServletRequest page(Tomcat tomcat, String servletPath, String pathInfo) {
        ServletContext servletContext = context(tomcat).getServletContext();
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", servletPath + pathInfo.replaceFirst("\\?.*", "")) {
            @Override
            public RequestDispatcher getRequestDispatcher(String path) {
                return servletContext.getRequestDispatcher(path);
            }
        };
        request.setAttribute(Globals.DISPATCHER_TYPE_ATTR, DispatcherType.REQUEST);
        return query(request, servletPath, pathInfo);
    }

    private static MockHttpServletRequest query(MockHttpServletRequest request, String servletPath, String pathInfo) {
        String query = pathInfo.contains("?") ? pathInfo.substring(pathInfo.indexOf('?') + 1) : null;
        String path = query == null ? pathInfo : pathInfo.substring(0, pathInfo.indexOf('?'));
        request.setServletPath(servletPath);
        request.setPathInfo(path.isEmpty() ? null : path);
        if (query != null) {
            request.setQueryString(query);
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                request.addParameter(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return request;
    }

    /** Runs the request through the given filters (see filter) to the named servlet, as the user (none when null). */
    public static MockHttpServletResponse call(Tomcat tomcat, String servletName, MockHttpServletRequest request, String user,
            Filter... filters) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        if (user != null) {
            request.getSession().setAttribute("username", user);
            UserContext.activate(user);
        }
        Wrapper wrapper = (Wrapper) context(tomcat).findChild(servletName);
        Servlet servlet = wrapper.allocate();
        try {
            new MockFilterChain(servlet, filters).doFilter(request, response);
        } finally {
            wrapper.deallocate(servlet);
            if (user != null) {
                UserContext.deactivate();
            }
        }
        return response;
    }

    /** The filter that web.xml registers under the name, as the started program holds it. */
    public static Filter filter(Tomcat tomcat, String name) throws Exception {
        FilterConfig config = ((StandardContext) context(tomcat)).findFilterConfig(name);
        Method getFilter = config.getClass().getDeclaredMethod("getFilter");
        getFilter.setAccessible(true);
        return (Filter) getFilter.invoke(config);
    }

    private static Context context(Tomcat tomcat) {
        return (Context) tomcat.getHost().findChildren()[0];
    }
}
