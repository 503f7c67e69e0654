/*
 * Checks the per-user settings API as fresh users and as the administrator. It covers appearance
 * saved and read back, the locale taken from the browser, the default views a user may choose and
 * the page opened after login, and the skins on offer. It also covers settings changed for another
 * user and a user's own document views. One helper prefixes /user/settings/, asserts the expected
 * status with the body as failure message and parses the body, so every call states the status it
 * expects. Each test makes its own users and shares no state with the others.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A user's settings through the API (user/settings): appearance saved and read back, other users'
 * settings changed by the administrator only, the user's own document views kept apart from others'.
 */
@ExtendWith(StartedTomcat.class)
class UserSettingsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Returns null for an empty body, so callers chain .get only where the expected answer carries
     * one.
     */
    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, "/user/settings/" + path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    @Test
    void appearanceSavedAndReadBack(Tomcat tomcat) throws Exception {
        String user = newUser();
        // A new user starts on the pwfl_blue skin before any appearance is saved.
        assertEquals("pwfl_blue", call(tomcat, user, "GET", "skin", null, 200).get("skinName").asText());
        // The template is sent with hyphens and comes back as skin name pwfl_dark with an
        // underscore, so the two spellings map onto each other.
        call(tomcat, user, "POST", "appearance", "{\"pageSize\":\"50\",\"emails\":\"off\",\"viewAvatar\":\"avatarOnly\","
                + "\"template\":\"pwfl-dark\"}", 200);
        assertEquals("pwfl_dark", call(tomcat, user, "GET", "skin", null, 200).get("skinName").asText());
        JsonNode settings = call(tomcat, user, "GET", "appearance", null, 200);
        assertEquals("50", settings.get("pageSize").asText());
        assertEquals("avatarOnly", settings.get("viewAvatar").asText());
        // Single settings can also be read one by one as plain text: emails gives the saved off,
        // and notifs, never sent, still answers on.
        assertEquals("off", DispatcherCall.api(tomcat, user, "GET", "/user/settings/appearance/emails", null).getContentAsString());
        assertEquals("on", DispatcherCall.api(tomcat, user, "GET", "/user/settings/appearance/notifs", null).getContentAsString());
        // A page size of 7 is refused with 400 where 50 was accepted, so only some sizes are
        // allowed.
        call(tomcat, user, "POST", "appearance", "{\"pageSize\":\"7\"}", 400);
    }

    /** Without a language kept in the session, the user's language is the one the browser asks for. */
    @Test
    void localeIsTheRequestsWithoutOneInTheSession(Tomcat tomcat) throws Exception {
        // Built by hand so a preferred locale can be added; a fresh user is logged in for the
        // call.
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", "/api", "/user/settings/locale");
        request.addHeader("Accept", "application/json");
        request.addPreferredLocale(Locale.ITALY);
        JsonNode locale = DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", request, newUser()));
        assertEquals("it", locale.get("languageCode").asText());
    }

    /**
     * A user's default views are the pages the user has the right to, a document class the user may read below the
     * classes' page, each with the address it opens; the page after login is the one the user chose.
     */
    @Test
    void defaultViewsListedAndTheChosenOneOpensAfterLogin(Tomcat tomcat) throws Exception {
        String user = newUser();
        DocumentClass docClass = ArchiveFixture.documentClass("dv" + System.nanoTime());
        // One right for the processes page and a read right on the new document class; the views
        // checked below follow from exactly these.
        Authorization.addRight("System.Workflow.Processes.view", user, false);
        Authorization.addRight("System.Archive.DocClasses." + docClass.getId() + ".read", user, false);

        Map<String, JsonNode> views = new HashMap<>();
        // Views are keyed by viewId so each can be looked up by name, whatever order they arrive
        // in.
        call(tomcat, user, "GET", "default-views", null, 200).forEach(view -> views.put(view.get("viewId").asText(), view));
        assertEquals("SearchForm.do", views.get("searchprocess").get("url").asText());
        // The classes' page sits at level 1 and the document class below it at level 2, with a url
        // carrying the class id.
        assertEquals(1, views.get("docclasses").get("viewLevel").asInt());
        assertEquals(2, views.get("docclass_" + docClass.getId()).get("viewLevel").asInt());
        assertEquals("ShowIndexesForArchiveSearch.do?docclassId=" + docClass.getId(), views.get("docclass_" + docClass.getId()).get("url").asText());
        // The plain user has no administration right, so the admin view is absent from its list,
        // while the administrator's list contains it.
        assertFalse(views.containsKey("admin"), views.keySet().toString());
        assertTrue(call(tomcat, "admin", "GET", "default-views", null, 200).toString().contains("\"viewId\":\"admin\""));

        // Choosing searchprocess as the default view makes the appearance report it available, and
        // opening /default.do through the webapp servlet redirects to that view's url with a
        // leading slash.
        call(tomcat, user, "POST", "appearance", "{\"defaultView\":\"searchprocess\"}", 200);
        assertTrue(call(tomcat, user, "GET", "appearance", null, 200).get("viewAvailable").asBoolean());
        MockHttpServletRequest start = DispatcherCall.request(tomcat, "GET", "/default.do", "");
        assertEquals("/SearchForm.do", DispatcherCall.call(tomcat, "webapp", start, user).getRedirectedUrl());
    }

    /** The skins a user chooses from, each by its name (GET /api/system/supportedSkins). */
    @Test
    void skinsListedByName(Tomcat tomcat) throws Exception {
        // Three skins are offered, keyed by template name with a readable label as value.
        JsonNode skins = DispatcherCall.json(DispatcherCall.api(tomcat, newUser(), "GET", "/system/supportedSkins", null));
        assertEquals("skin pwfl blue", skins.get("pwfl-blue").asText());
        assertEquals(3, skins.size());
    }

    @Test
    void otherUsersSettingsChangedByTheAdministratorOnly(Tomcat tomcat) throws Exception {
        String user = newUser();
        // The body names the target by resourceName, with isGroup false for a single user.
        String body = "{\"resourceName\":\"" + user + "\",\"isGroup\":false,\"pageSize\":\"30\"}";
        // An ordinary user is refused with 403, the administrator gets 400 for a name with no user
        // behind it and 200 for the real one, whose own appearance then shows page size 30.
        call(tomcat, newUser(), "POST", "appearance/globally", body, 403);
        call(tomcat, "admin", "POST", "appearance/globally", body.replace(user, user + "x"), 400);
        call(tomcat, "admin", "POST", "appearance/globally", body, 200);
        assertEquals("30", call(tomcat, user, "GET", "appearance", null, 200).get("pageSize").asText());
    }

    @Test
    void ownDocumentViewsAddedChangedAndDeleted(Tomcat tomcat) throws Exception {
        String user = newUser();
        String view = "{\"documentViewName\":\"mine\",\"descending\":true,\"amount\":3,\"showOn\":\"SHOW_ALL\","
                + "\"displayByOffice365\":false,\"displayByGoogleDocs\":false}";
        // Creating answers 201, and the new user's list then holds exactly this one view.
        call(tomcat, user, "POST", "document/views", view, 201);
        JsonNode listed = call(tomcat, user, "GET", "document/views", null, 200);
        assertEquals(1, listed.get("data").size(), listed.toString());
        long id = listed.get("data").get(0).get("id").asLong();
        // Another user may not delete the view (403); the owner renames it, and the
        // administrator's later change lands on the same view, which stays in its owner's list.
        call(tomcat, newUser(), "DELETE", "document/views/" + id, null, 403);
        call(tomcat, user, "PATCH", "document/views/" + id, view.replace("mine", "renamed"), 200);
        assertEquals("renamed", call(tomcat, user, "GET", "document/views", null, 200).get("data").get(0).get("documentViewName").asText());
        call(tomcat, "admin", "PATCH", "document/views/" + id, view.replace("mine", "checked"), 200);
        assertEquals("checked", call(tomcat, user, "GET", "document/views", null, 200).get("data").get(0).get("documentViewName").asText(),
                "a view the administrator changed stays its user's");
        // After deletion the owner's list is empty again.
        call(tomcat, user, "DELETE", "document/views/" + id, null, 200);
        assertEquals(0, call(tomcat, user, "GET", "document/views", null, 200).get("data").size());
    }
}
