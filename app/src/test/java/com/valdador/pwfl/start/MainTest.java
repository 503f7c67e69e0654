package com.valdador.pwfl.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.util.PlusWorkflow;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.struts.Globals;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

class MainTest {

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
    void startsSpringAndStrutsFromTheProgramsConfiguration() throws Exception {
        ServletContext servletContext = ((Context) tomcat.getHost().findChildren()[0]).getServletContext();
        assertNotNull(WebApplicationContextUtils.getWebApplicationContext(servletContext));
        assertNotNull(servletContext.getAttribute(Globals.MODULE_KEY), "struts-config.xml loaded");
        assertTrue(PlusWorkflow.isSystemConfigured(), "PlusWorkflowListener ran the startup sequence to its end");

        int port = tomcat.getConnector().getLocalPort();
        HttpURLConnection api = (HttpURLConnection) new URL("http://localhost:" + port + "/api/none").openConnection();
        assertEquals(401, api.getResponseCode(), "ActiveSessionFilter answers an API call without a login");
    }
}
