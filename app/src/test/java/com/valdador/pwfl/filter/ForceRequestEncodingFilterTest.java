package com.valdador.pwfl.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valdador.pwfl.start.Main;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * web.xml registers the filter under the name its registerUrlPattern looks it up by, and the
 * filter starts with the program.
 */
class ForceRequestEncodingFilterTest {

    private static Tomcat tomcat;

    @BeforeAll
    static void start() throws Exception {
        tomcat = Main.start(0);
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    void isRegisteredUnderItsSimpleName() {
        ServletContext servletContext = ((Context) tomcat.getHost().findChildren()[0]).getServletContext();
        FilterRegistration registration = servletContext.getFilterRegistration(ForceRequestEncodingFilter.class.getSimpleName());
        assertNotNull(registration);
        assertEquals(ForceRequestEncodingFilter.class.getName(), registration.getClassName());
    }
}
