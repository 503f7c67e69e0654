/*
 * Injects a script file into the UI fragment test-fragment through the WebScripts bean. It then
 * requests the fragment through WebScriptsFilter, looked up by the name it is registered under,
 * and compares the minimized output with the debug one. After the injection is removed, the script
 * must be gone from the fragment.
 */
package com.valdador.pwfl.web.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Scripts injected into a UI fragment, served by WebScriptsFilter as web.xml registers it.
 */
@ExtendWith(StartedTomcat.class)
class WebScriptsFilterTest {

    /**
     * Sends a GET for the fragment straight into the filter, with a MockFilterChain to end the
     * chain, and returns the body once the status is 200.
     */
    private static String fragment(Tomcat tomcat, String query) throws Exception {
        // Takes the host's first child as the application's context, so the request carries its
        // servlet context.
        Context context = (Context) tomcat.getHost().findChildren()[0];
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET",
                "/resources/fragments/test-fragment.js");
        if (query != null) {
            // The query is set both as the query string and as a parameter with an empty value, so
            // the filter sees debug whichever of the two it reads.
            request.setQueryString(query);
            request.addParameter(query, "");
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        DispatcherCall.filter(tomcat, "WebScriptsFilter").doFilter(request, response, new MockFilterChain());
        assertEquals(200, response.getStatus());
        return response.getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void anInjectedScriptIsServedWithItsFragmentUntilRemoved(Tomcat tomcat) throws Exception {
        Path script = Files.createTempFile("injected", ".js");
        Files.writeString(script, "var answer = 42;\n");
        ScriptInjection injection = SpringContext.getBean(WebScripts.class).inject("test-fragment", new FileSystemResource(script));

        String minimized = fragment(tomcat, null);
        // Minimized, the script sits after try{ with its spaces dropped: var answer = 42 becomes
        // answer=42.
        assertTrue(minimized.contains("try{") && minimized.contains("answer=42"), minimized);
        // With debug, the script follows try { and a line break exactly as written in the file.
        assertTrue(fragment(tomcat, "debug").contains("try {\nvar answer = 42;"), "debug mode: as written");

        injection.remove();
        // After remove, a new request serves the fragment without the script.
        assertFalse(fragment(tomcat, null).contains("answer"));
    }
}
