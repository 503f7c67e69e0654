/*
 * Exercises the system's own endpoints end to end inside a Tomcat that the StartedTomcat extension
 * starts and passes to each test. Every call goes through DispatcherCall.api with a user name,
 * method, path and optional body. Bodies are read either as plain text or as JSON, through the
 * shared mapper or DispatcherCall.json. Test data gets a System.nanoTime() suffix, so repeated
 * runs against the same database never meet a key, group or link left by an earlier run. Where
 * refusal or persistence matters, the result is read back through services fetched from
 * SpringContext instead of trusting the API's answer.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The system's own API through the dispatcher as web.xml joins it: version, health, translations, parameters.
 */
@ExtendWith(StartedTomcat.class)
class SystemApiTest {

    /**
     * One mapper reused for reading every response body; Jackson's ObjectMapper can be shared once
     * it is configured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void versionAndHealthAnswer(Tomcat tomcat) throws Exception {
        // The version answers as plain text, so the body is compared whole with the identifier,
        // not parsed as JSON.
        MockHttpServletResponse version = DispatcherCall.api(tomcat, "admin", "GET", "/system/version", null);
        assertEquals(200, version.getStatus());
        assertEquals(SystemVersion.getVersionIdentifier(), version.getContentAsString(StandardCharsets.UTF_8));

        // No user name is passed, so health must answer without the admin login the other calls
        // use.
        MockHttpServletResponse health = DispatcherCall.api(tomcat, null, "GET", "/health", null);
        assertEquals(200, health.getStatus());
        JsonNode status = JSON.readTree(health.getContentAsString(StandardCharsets.UTF_8));
        assertEquals("UP", status.get("status").asText());
    }

    /** A batch of parameter changes is saved whole or not at all: an unknown key in it leaves the change before it unsaved. */
    @Test
    void parametersBatchWithAnUnknownKeyChangesNothing(Tomcat tomcat) throws Exception {
        // The nanoTime suffix keeps the create call from hitting a parameter already saved by an
        // earlier run.
        String key = "test.parameter." + System.nanoTime();
        assertTrue(DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "POST", "/system/parameters/create", "{\"parameterKey\":\"" + key
                + "\",\"parameterType\":\"TEXT\",\"categoryKey\":\"test\",\"value\":\"old\"}")).get("success").asBoolean());
        // The batch's first entry is the real key with a new value; the second is a key prefixed
        // "unknown." that was never created, so only the second can fail.
        JsonNode refused = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "POST", "/system/parameters/update/multiple",
                "[{\"parameterKey\":\"" + key + "\",\"parameterType\":\"TEXT\",\"value\":\"new\"},{\"parameterKey\":\"unknown." + key
                        + "\",\"parameterType\":\"TEXT\",\"value\":\"new\"}]"));
        assertFalse(refused.get("success").asBoolean(), refused.toString());
        // Read through the service rather than the API, proving the first entry's change was not
        // kept when the second failed.
        assertEquals("old", SpringContext.getBean(SystemParameterService.class).getParameter(key).getValueString());
    }

    @Test
    void customTranslationIsChangedAndRead(Tomcat tomcat) throws Exception {
        String key = "test.key." + System.nanoTime();
        // The body is a JSON array of key and value pairs for the custom translations of locale
        // pl.
        MockHttpServletResponse put = DispatcherCall.api(tomcat, "admin", "PUT", "/i18n/types/custom/locales/pl/translations/custom",
                "[{\"key\":\"" + key + "\",\"value\":\"Wartość\"}]");
        // The response body is the failure message, so a refused PUT shows its reason.
        assertEquals(200, put.getStatus(), put.getContentAsString(StandardCharsets.UTF_8));

        MockHttpServletResponse get = DispatcherCall.api(tomcat, "admin", "GET", "/i18n/types/custom/locales/pl/translations/custom", null);
        assertEquals(200, get.getStatus());
        boolean found = false;
        // Any element matching both key and value sets found, so the list's order and its other
        // translations do not matter.
        for (JsonNode translation : JSON.readTree(get.getContentAsString(StandardCharsets.UTF_8))) {
            found |= key.equals(translation.get("key").asText()) && "Wartość".equals(translation.get("value").asText());
        }
        assertTrue(found, get.getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * The configuration transfer's export of one type answers only that type; an export cleaned keeps
     * what is selected and warns of what it names but leaves out.
     */
    @Test
    void configurationOfOneTypeIsExported(Tomcat tomcat) throws Exception {
        String group = "exported" + System.nanoTime();
        // The group is made through the user service directly, so only the export endpoint is
        // under test.
        ServiceFactory.getUserService().createGroup(new UserGroup(group));
        JsonNode groups = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "GET",
                "/system/configuration/transfer/export/configuration?type=GROUPS", null));
        assertTrue(groups.isArray() && groups.size() > 0, groups.toString());
        boolean found = false;
        for (JsonNode element : groups) {
            // Every element must carry a name but neither userName nor symbol, showing the GROUPS
            // export holds group elements only.
            assertTrue(element.has("name") && !element.has("userName") && !element.has("symbol"), element.toString());
            found |= group.equals(element.get("name").asText());
        }
        assertTrue(found, groups.toString());

        Link link = new Link();
        link.setName("exported" + System.nanoTime());
        SpringContext.getBean(LinkService.class).addLink(link);
        JsonNode links = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "GET",
                "/system/configuration/transfer/export/configuration?type=LINKS", null));
        assertTrue(links.toString().contains(link.getName()), links.toString());
        links.forEach(element -> assertTrue(element.has("connections") && !element.has("userName"), element.toString()));
        // The second argument is what the export later shows as domainServerAddress.
        Domain domain = new Domain("domain" + System.nanoTime(), "localhost", 389L, "reader", "secret", "dc=example");
        // Saved in its own Hibernate transaction so the domain is committed before the export
        // request reads it.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(domain);
        });
        JsonNode domains = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "GET",
                "/system/configuration/transfer/export/configuration?type=DOMAINS", null));
        // The domain export names no "name" field at all, yet the domain's name must still appear
        // as a value in it.
        assertTrue(domains.toString().contains("\"domainServerAddress\":\"localhost\"") && !domains.toString().contains("\"name\""),
                domains.toString());
        assertTrue(domains.toString().contains(domain.getDomainName()), domains.toString());

        // an export cleaned drops a link's unselected right and warns of the class its connection names
        JsonNode cleaned = DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "POST", "/system/configuration/transfer/export",
                "{\"archive\":{\"links\":{\"list\":[{\"name\":\"l\",\"rights\":{\"list\":[{\"level\":\"a\","
                        + "\"metadata\":{\"selected\":false}},{\"level\":\"b\"}]},\"connections\":{\"list\":"
                        + "[{\"documentClassName\":\"c\"}]}}]}}}")).path("data");
        // The warning must name class c, which the link's connection refers to but the request
        // does not include.
        assertTrue(cleaned.path("warnings").toString().contains("names document class c,"), cleaned.toString());
        // The cleaned configuration comes back as a JSON string inside config, hence the second
        // readTree on its text.
        JsonNode rights = JSON.readTree(cleaned.path("config").asText()).path("archive").path("links").path("list").get(0).path("rights");
        // Of the two rights sent, only "b" survives; "a" was marked selected false and is dropped.
        assertEquals(1, rights.path("list").size(), rights.toString());
        assertEquals("b", rights.path("list").get(0).path("level").asText());
    }
}
