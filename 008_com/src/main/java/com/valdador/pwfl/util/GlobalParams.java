/*
 * Deprecated bridge to the servlet context. The setter ignores its argument, and the getter reads
 * from SystemContext.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.SystemContext;

import javax.servlet.ServletContext;

@Deprecated(since = "4.2", forRemoval = true)
public class GlobalParams {

    public static void setServletContext(ServletContext servletContext) {
    }

    public static ServletContext getServletContext() {
        return SystemContext.get().getServletContext();
    }

}
