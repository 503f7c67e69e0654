/*
 * Exercises each multitenancy synchronization endpoint against the program's own client, pwfl,
 * posting JSON built as strings through the API servlet as admin. sync() puts each body after a
 * one-element clients list and requires a 200 answer. Each test then reads the result back through
 * Spring services, Hibernate or DBManagement from that same database. Names carry
 * System.nanoTime(), so repeated runs against one database create new objects instead of meeting
 * earlier ones. archive() builds the device, directory and document class that the archive and
 * link tests need. upload() assembles a multipart request for the file endpoint by hand.
 */
package com.valdador.pwfl.tenancy.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * The reference database's objects synchronized into a client (the default one) through the
 * multitenancy API: each answers the client's result and leaves the objects in its database.
 */
@ExtendWith(StartedTomcat.class)
class SynchronizationControllersTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * body is the rest of a JSON object without its braces, placed after the clients list; the
     * answer is read as UTF-8 both for the assertion message and for the tree.
     */
    private static JsonNode sync(Tomcat tomcat, String kind, String body) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "POST", "/multitenancy/" + kind + "/sync",
                "{\"clients\":[\"pwfl\"]," + body + "}");
        assertEquals(200, response.getStatus(), response.getContentAsString(StandardCharsets.UTF_8));
        return JSON.readTree(response.getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void groupsAndUsersAreCreated(Tomcat tomcat) throws Exception {
        String name = "sync" + System.nanoTime();
        // The group is created first, so that the user sync below can put the first user in it by
        // name.
        assertTrue(sync(tomcat, "groups", "\"groups\":[{\"name\":\"" + name + "\"}]").get("success").asBoolean());
        // Two users: the first inactive, with a last name and the new group; the second, named
        // like the first plus n, with an empty group list.
        JsonNode users = sync(tomcat, "users", "\"users\":[{\"userName\":\"" + name + "\",\"password\":\"stored\",\"lastName\":\"Nowak\","
                + "\"active\":false,\"groups\":[\"" + name + "\"]},{\"userName\":\"" + name + "n\",\"password\":\"stored\",\"groups\":[]}]");
        assertTrue(users.get("success").asBoolean(), users.toString());
        // The empty groups list leaves the second user with no group at all.
        assertTrue(SpringContext.getBean(UserService.class).getUser(name + "n", true, "groups").getGroups().isEmpty());

        User user = SpringContext.getBean(UserService.class).getUser(name, true, "groups");
        assertEquals("Nowak", user.getLastName());
        assertFalse(user.isActive());
        // The first user's only group is the one synced above.
        assertEquals(name, user.getGroups().iterator().next().getName());
    }

    @Test
    void structureIsLinkedBySymbols(Tomcat tomcat) throws Exception {
        String p = "P" + System.nanoTime();
        // The position names its unit by symbol and the unit names the position as its director,
        // so each refers to the other before either exists.
        JsonNode result = sync(tomcat, "structure", "\"structure\":{\"positions\":[{\"symbol\":\"" + p + "\",\"name\":\"Boss\",\"unit\":\"U" + p
                + "\"}],\"units\":[{\"symbol\":\"U" + p + "\",\"name\":\"Unit\",\"directorPosition\":\"" + p + "\"}]}");
        assertTrue(result.get("success").asBoolean(), result.toString());

        Position position = SpringContext.getBean(StructureService.class).getPosition(p, "organizationalUnit");
        assertEquals("U" + p, position.getOrganizationalUnit().getSymbol());
    }

    /** A right at one document class's level takes the class's id; an unknown class fails the client. */
    @Test
    void rightsTakeTheDocumentClassId(Tomcat tomcat) throws Exception {
        String name = "rcls" + System.nanoTime();
        // A class with no indexes or actions gives the right below a class to point at.
        JsonNode created = sync(tomcat, "archive", archive(name, "\"indexes\":[],\"actions\":[]"));
        assertTrue(created.get("success").asBoolean(), created.toString());
        // The level holds the @token@ placeholder and token gets the class name appended after its
        // opening quote.
        String right = "\"rights\":[{\"resourceId\":\"admin\",\"group\":false,\"level\":\"system.archive.docclasses.@token@\",\"type\":0,\"token\":\"";
        assertTrue(sync(tomcat, "rights", right + name + "\"}]").get("success").asBoolean());

        // The stored level ends in the class's id in this database, not its name: for id 42 it
        // reads system.archive.docclasses.42.
        Long id = SpringContext.getBean(DocumentClassService.class).getDocumentClass(name).getId();
        try (Session session = SpringContext.getBean(SessionFactory.class).openSession()) {
            Right stored = RightsManager.getRight(session, "admin", false, "system.archive.docclasses." + id);
            assertEquals(Right.FULL, stored.getType().byteValue());
        }
        // A class name that no class has fails the pwfl client, and its status message names the
        // missing class.
        JsonNode unknown = sync(tomcat, "rights", right + "none" + name + "\"}]");
        assertFalse(unknown.get("success").asBoolean());
        assertTrue(unknown.get("status").get("pwfl").get("message").asText().contains("none" + name), unknown.toString());
    }

    /** The class's action names its indexes by the reference ids, rewritten to the client's. */
    @Test
    void archiveClassGetsIndexesAndActions(Tomcat tomcat) throws Exception {
        String name = "acls" + System.nanoTime();
        // Index id 7 is the reference's; the action's value2 7=amount refers to it and must come
        // back with the client's id for that index.
        JsonNode result = sync(tomcat, "archive", archive(name, "\"indexes\":[{\"id\":7,\"name\":\"amount\",\"type\":\"STRING\"}],"
                + "\"actions\":[{\"name\":\"start\",\"type\":\"createNewProcess\",\"value2\":\"7=amount\",\"includeClosed\":false}]"));
        assertTrue(result.get("success").asBoolean(), result.toString());

        DocumentClass documentClass = SpringContext.getBean(DocumentClassService.class).getDocumentClass(name, "actions", "indexes");
        DocumentClassIndex index = documentClass.getIndexes().iterator().next();
        DocumentClassAction action = documentClass.getActions().iterator().next();
        // For a client index id of 31, say, value2 must read 31=amount.
        assertEquals(index.getId() + "=amount", action.getValue2());
    }

    /** A link's connection takes the index of its own document class, another class having one of the same name. */
    @Test
    void linkConnectsTheIndexOfItsDocumentClass(Tomcat tomcat) throws Exception {
        String name = "lcls" + System.nanoTime();
        String indexes = "\"indexes\":[{\"id\":7,\"name\":\"amount\",\"type\":\"STRING\"}],\"actions\":[]";
        // A first class, named o plus the name, gets its own index called amount, so picking an
        // index by its name alone could take the wrong class's.
        assertTrue(sync(tomcat, "archive", archive("o" + name, indexes)).get("success").asBoolean());
        // The link's connection names both the class and its index; the check compares it with the
        // index id of the second class.
        JsonNode result = sync(tomcat, "archive", archive(name, indexes) + ",\"links\":[{\"name\":\"l" + name + "\",\"indexes\":[{\"name\":\"i"
                + name + "\",\"type\":\"STRING\"}],\"connections\":[{\"linkIndexName\":\"i" + name + "\",\"documentClassName\":\"" + name
                + "\",\"documentClassIndexName\":\"amount\"}]}]");
        assertTrue(result.get("success").asBoolean(), result.toString());

        DocumentClass documentClass = SpringContext.getBean(DocumentClassService.class).getDocumentClass(name, "indexes");
        Link link = SpringContext.getBean(LinkService.class).getByName("l" + name, Link.JOIN_CONNECTIONS, Link.JOIN_CONNECTION_DOCUMENT_CLASS_INDEX);
        assertEquals(documentClass.getIndexes().iterator().next().getId(), link.getConnections().iterator().next().getDocumentClassIndex().getId());
    }

    /** A class action without a second value and a link whose index another link has by name too. */
    @Test
    void actionWithoutSecondValueAndLinkWithACommonIndexName(Tomcat tomcat) throws Exception {
        String name = "lidx" + System.nanoTime();
        // A template whose %s is the link name, filled twice below; both links have an index
        // called number connected to the class's amount index.
        String link = "{\"name\":\"%s\",\"indexes\":[{\"name\":\"number\",\"type\":\"STRING\"}],\"connections\":[{\"linkIndexName\":"
                + "\"number\",\"documentClassName\":\"" + name + "\",\"documentClassIndexName\":\"amount\"}]}";
        // The action carries no value2 at all, which this sync must accept.
        JsonNode result = sync(tomcat, "archive", archive(name, "\"indexes\":[{\"id\":7,\"name\":\"amount\",\"type\":\"STRING\"}],"
                + "\"actions\":[{\"name\":\"start\",\"type\":\"createNewProcess\",\"includeClosed\":false}]")
                + ",\"links\":[" + link.formatted("o" + name) + "," + link.formatted("l" + name) + "]");
        assertTrue(result.get("success").asBoolean(), result.toString());

        LinkService links = SpringContext.getBean(LinkService.class);
        Link stored = links.getByName("l" + name, Link.JOIN_CONNECTIONS, Link.JOIN_CONNECTION_LINK_INDEX);
        // The connection's link index must be the number index of link l plus the name, not the
        // same-named index of link o plus the name.
        assertEquals(links.getLinkIndexByName(stored.getId(), "number").get().getId(),
                stored.getConnections().iterator().next().getLinkIndex().getId());
    }

    private static String archive(String name, String classContent) throws Exception {
        // A fresh temporary directory per call, with backslashes turned to slashes so the path
        // goes into the JSON string without escapes; the {client} segment is left as it is.
        String path = Files.createTempDirectory("sync").toString().replace("\\", "/") + "/{client}";
        // The device size is 1073741824, which is 1024 to the third power, and the directory size
        // is 1024.
        return "\"devices\":[{\"deviceName\":\"d" + name + "\",\"devicePath\":\"" + path + "\",\"deviceSize\":1073741824}],"
                + "\"directories\":[{\"directoryName\":\"k" + name + "\",\"directorySize\":1024,\"device\":\"d" + name + "\"}],"
                + "\"docClasses\":[{\"name\":\"" + name + "\",\"directory\":\"k" + name + "\"," + classContent + "}]";
    }

    /**
     * A search view of a user the client has comes with its variables and its shares of the users
     * it knows; synchronized again, its variables take the new values and no share is doubled. A
     * view of an unknown owner is left out.
     */
    @Test
    void searchViewIsAddedThenUpdated(Tomcat tomcat) throws Exception {
        String name = "view" + System.nanoTime();
        // The view belongs to admin and is shared with admin and with a user the database lacks; a
        // second view of the same name belongs to that unknown user and must be left out.
        String view = "\"views\":[{\"viewName\":\"" + name + "\",\"userName\":\"admin\",\"accessLevel\":\"public\",\"source\":\"process\","
                + "\"variables\":[{\"name\":\"procDefId\",\"value\":\"@value@\",\"active\":\"on\"}],"
                + "\"protections\":[{\"shareUserId\":\"admin\",\"isGroup\":\"false\"},{\"shareUserId\":\"nobody" + name + "\",\"isGroup\":\"false\"}]},"
                + "{\"viewName\":\"" + name + "\",\"userName\":\"nobody" + name + "\"}]";
        // Synced twice with different variable values, order then invoice, so the second run has
        // to update instead of adding.
        assertTrue(sync(tomcat, "views", view.replace("@value@", "order")).get("success").asBoolean());
        assertTrue(sync(tomcat, "views", view.replace("@value@", "invoice")).get("success").asBoolean());

        DBManagement dbm = new DBManagement();
        // Only views with this run's name are kept; a single row, owned by admin, shows the
        // unknown owner's view was skipped.
        List<UserSearchViewTable> views = dbm.GetAllUserSearchViews().stream().filter(v -> name.equals(v.getViewName())).toList();
        assertEquals(1, views.size());
        assertEquals("admin", views.get(0).getUserName());
        String viewId = views.get(0).getId().toString();
        List<AdvanceSearchVariableTable> variables = dbm.GetAllAdvanceSearchVariableInView(viewId);
        assertEquals(1, variables.size());
        assertEquals("invoice", variables.get(0).getValue());
        List<UserSearchViewProtectionTable> shares = dbm.getUserSearchViewProtection(viewId);
        // A single share: admin's is kept and not doubled by the second sync, and the unknown
        // user's is not stored.
        assertEquals(1, shares.size());
        assertEquals("admin", shares.get(0).getShareUserId());
    }

    @Test
    void processConfigurationIsAdded(Tomcat tomcat) throws Exception {
        String process = "proc" + System.nanoTime();
        // One process with one document template and one document view; descending and amount are
        // sent, showOn is not.
        JsonNode result = sync(tomcat, "processconfig", "\"processes\":[{\"process\":\"" + process
                + "\",\"documentTemplates\":[{\"templateName\":\"offer\",\"templatePath\":\"offer.docx\"}],"
                + "\"documentViews\":[{\"documentViewName\":\"scans\",\"descending\":true,\"amount\":2}]}]");
        assertTrue(result.get("success").asBoolean(), result.toString());
        assertEquals("offer", SpringContext.getBean(DocumentTemplateService.class).getAllDocumentTemplatesForProcess(process).get(0).getTemplateName());
        // The document views are read back through the processes API, whose answer wraps them in a
        // data array.
        MockHttpServletResponse views = DispatcherCall.api(tomcat, "admin", "GET", "/processes/definition/" + process + "/document/views", null);
        JsonNode view = JSON.readTree(views.getContentAsString(StandardCharsets.UTF_8)).get("data").get(0);
        assertEquals("scans", view.get("documentViewName").asText());
        // showOn, absent from the sync, is expected as SHOW_ALL.
        assertEquals("SHOW_ALL", view.get("showOn").asText());
    }

    /** A file is written under its path; a name that leads out of the path is refused. */
    @Test
    void fileIsUploadedUnderItsPath(Tomcat tomcat) throws Exception {
        // A two-level directory under a fresh temporary one, not yet created, so the upload must
        // create it to write the file.
        File dir = new File(Files.createTempDirectory("upload").toFile(), "a/b");
        assertEquals(200, upload(tomcat, dir, "form.xml"));
        assertEquals("<form/>", Files.readString(new File(dir, "form.xml").toPath()));
        // A name that climbs one level must be answered with 500 and leave no file in the parent
        // directory a.
        assertEquals(500, upload(tomcat, dir, "../form.xml"));
        assertFalse(new File(dir.getParentFile(), "form.xml").exists());
    }

    private static int upload(Tomcat tomcat, File dir, String name) throws Exception {
        // Assembled by hand as a multipart request, taking only the servlet context from
        // DispatcherCall.request, so the URI, servlet path and path info are set here to match the
        // endpoint.
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest(
                DispatcherCall.request(tomcat, "POST", "/api", "/multitenancy/file/upload").getServletContext());
        request.setRequestURI("/api/multitenancy/file/upload");
        request.setServletPath("/api");
        request.setPathInfo("/multitenancy/file/upload");
        request.addParameter("name", name);
        // The target directory goes as the path parameter and the stored name as name; the part's
        // own file name stays form.xml whatever name is given.
        request.addParameter("path", dir.getPath());
        request.addFile(new MockMultipartFile("file", "form.xml", "text/xml", "<form/>".getBytes(StandardCharsets.UTF_8)));
        return DispatcherCall.call(tomcat, "api-servlet", request, "admin").getStatus();
    }
}
