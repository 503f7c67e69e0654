/*
 * Exercises the archive administration endpoints through DispatcherCall.api as admin, chaining
 * calls. Each created row is found again by its name in a listing with idOf(), and its id feeds
 * the next request's path or body. Names carry System.nanoTime(), so rows left by earlier runs on
 * the same database never match. Request bodies are JSON strings joined by hand, and
 * DispatcherCall.json turns the answers into trees.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The API's JSON both ways, as a client sends and reads it: the Lombok value and builder DTOs taken as
 * request bodies are built by Jackson, and answers holding entities with lazily loaded links are
 * written after their Hibernate session has closed.
 */
@ExtendWith(StartedTomcat.class)
class ArchiveJsonApiTest {

    /** Two devices, two directories and two document classes with indexes are created through the API and listed. */
    @Test
    void archiveIsSetUpThroughTheApi(Tomcat tomcat) throws Exception {
        // One suffix is shared by all rows of this test, so dev1/dev2, dir1/dir2 and class1/class2
        // can be found again together.
        String run = String.valueOf(System.nanoTime());
        for (int i = 1; i <= 2; i++) {
            // Backslashes become slashes before the path is pasted into JSON. A Windows path such
            // as C:\Temp\x would otherwise put escape sequences into the string.
            String path = Files.createTempDirectory("device").toString().replace("\\", "/");
            json(DispatcherCall.api(tomcat, "admin", "POST", "/devices",
                    "{\"deviceName\":\"dev" + i + run + "\",\"devicePath\":\"" + path + "\",\"deviceSize\":1000}"));
        }
        // limit=1000 keeps the new devices on the one page read. If more devices than that
        // existed, idOf would not find them and would fail.
        JsonNode devices = json(DispatcherCall.api(tomcat, "admin", "GET", "/devices?start=0&limit=1000", null)).get("data");
        for (int i = 1; i <= 2; i++) {
            long deviceId = idOf(devices, "deviceName", "dev" + i + run);
            // dir1 goes to dev1 and dir2 to dev2, so each device gets one directory of this run.
            json(DispatcherCall.api(tomcat, "admin", "POST", "/directories",
                    "{\"name\":\"dir" + i + run + "\",\"size\":100,\"threshold\":90,\"deviceId\":" + deviceId + "}"));
        }
        // Only dev2's directories are listed, which is where dir2 was created.
        JsonNode directories = json(DispatcherCall.api(tomcat, "admin", "GET", "/devices/" + idOf(devices, "deviceName", "dev2" + run)
                + "/directories", null));
        long directoryId = idOf(directories, "directoryName", "dir2" + run);
        for (int i = 1; i <= 2; i++) {
            // Both classes go into dir2, the one directory whose id was read back.
            json(DispatcherCall.api(tomcat, "admin", "POST", "/documents/classes", "{\"name\":\"class" + i + run
                    + "\",\"description\":\"d\",\"directoryId\":" + directoryId + ",\"expirationType\":null,\"indexing\":false,"
                    + "\"encoding\":false,\"compressing\":false,\"showByLink\":false,\"iconName\":\"document\",\"iconColor\":\"blue\"}"));
        }
        JsonNode classes = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/classes", null));
        for (int i = 1; i <= 2; i++) {
            long classId = idOf(classes, "name", "class" + i + run);
            String indices = "/documents/classes/" + classId + "/indices";
            json(DispatcherCall.api(tomcat, "admin", "POST", indices + "/add", "{\"name\":\"nr\",\"type\":\"string\",\"indexPatterns\":[]}"));
            // A class created in this run has only the index just added, so row 0 of its listing
            // is "nr".
            assertEquals("nr", json(DispatcherCall.api(tomcat, "admin", "GET", indices, null)).get("data").get(0).get("name").asText());
        }
        // Row 0 is whatever class the listing returns first, not necessarily one of this run, so
        // any stored class's directory serves for the check.
        JsonNode listed = classes.get(0).get("directory");
        assertTrue(listed.isNull() || listed.has("id"), "a class's directory is written after the session closed: " + listed);
    }

    /** A directory grown past its device's free space is refused, as at its creation, and the device keeps its free space. */
    @Test
    void directoryIsNotGrownPastItsDevice(Tomcat tomcat) throws Exception {
        String name = "grown" + System.nanoTime();
        String path = Files.createTempDirectory("device").toString().replace("\\", "/");
        json(DispatcherCall.api(tomcat, "admin", "POST", "/devices",
                "{\"deviceName\":\"" + name + "\",\"devicePath\":\"" + path + "\",\"deviceSize\":1000}"));
        long deviceId = idOf(json(DispatcherCall.api(tomcat, "admin", "GET", "/devices?start=0&limit=1000", null)), "deviceName", name);
        // The body is left open after "size": so each call completes it with its own size, 100} or
        // 2000}.
        String directory = "{\"name\":\"" + name + "\",\"threshold\":90,\"deviceId\":" + deviceId + ",\"size\":";
        json(DispatcherCall.api(tomcat, "admin", "POST", "/directories", directory + "100}"));
        long directoryId = idOf(json(DispatcherCall.api(tomcat, "admin", "GET", "/devices/" + deviceId + "/directories", null)),
                "directoryName", name);
        // 2000 exceeds the whole device of 1000, so the grown directory is refused with 400.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "PATCH", "/directories/" + directoryId, directory + "2000}").getStatus());
        // 900 is 1000 less the 100 of the directory as first created, so the refused change
        // reserved nothing.
        assertEquals(900, json(DispatcherCall.api(tomcat, "admin", "GET", "/devices/" + deviceId, null)).get("deviceFreeSpace").asLong());
    }

    /** A body the controller refuses (a class with an icon the program has not) is still answered 400. */
    @Test
    void wrongBodyIsRefused(Tomcat tomcat) throws Exception {
        // The body also leaves out most fields and names directory 1; the test only requires the
        // answer to be 400 and not an error from deeper down.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", "/documents/classes",
                "{\"name\":\"wrong" + System.nanoTime() + "\",\"directoryId\":1,\"iconName\":\"no-such-icon\"}").getStatus());
    }

    /**
     * A document's versions, a process activity's documents and a group with its users are answered
     * with their data, though their documents' classes, activity links and users are loaded lazily.
     */
    @Test
    void answersWithLazyLinksAreWritten(Tomcat tomcat) throws Exception {
        // The document below is tied to this process and to its first activity, so the activity
        // query can find it.
        WfProcess process = OrderProcess.start("admin");
        WfActivity activity = process.getActivities().get(0);
        Long classId = ArchiveFixture.documentClass("lazy" + System.nanoTime()).getId();
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(classId);
        definition.setFileName("offer.txt");
        definition.setUserName("admin");
        definition.setProcessId(process.key());
        definition.setActivityId(activity.key());
        definition.setInputStream(new ByteArrayInputStream("offer".getBytes(StandardCharsets.UTF_8)));
        // The document is stored straight through the document service, not the API; only the
        // reads go through the controller.
        long fileId = ServiceFactory.getDocumentService().addDocument(definition).getId();

        JsonNode versions = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/" + fileId + "/versions", null));
        assertEquals("offer.txt", versions.get(0).get("fileName").asText());
        // The version's class link is written out with its id, matching the class created above.
        assertEquals(classId.longValue(), versions.get(0).get("documentClass").get("id").asLong());

        JsonNode documents = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/query?processId=" + process.key()
                + "&activityId=" + activity.key(), null));
        assertEquals(fileId, documents.get(0).get("id").asLong());

        String group = "group" + System.nanoTime();
        // Group and member are saved in one transaction, with the group added to the user's groups
        // before the user is saved.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            UserGroup userGroup = new UserGroup(group);
            session.save(userGroup);
            User user = new User("member" + System.nanoTime(), "secret");
            user.getGroups().add(userGroup);
            session.save(user);
        });
        // The group name is unique to this run, so the query's first row is this group.
        JsonNode groups = json(DispatcherCall.api(tomcat, "admin", "GET", "/groups/query?query=" + group, null));
        assertEquals(group, groups.get("data").get(0).get("name").asText());
    }

    /**
     * Takes either a page object holding "data" or a bare array, and returns the id of the first
     * row whose field equals the value. When no row matches it fails with the whole listing in the
     * message.
     */
    private static long idOf(JsonNode rows, String field, String value) {
        for (JsonNode row : rows.has("data") ? rows.get("data") : rows) {
            if (value.equals(row.get(field).asText())) {
                return row.get("id").asLong();
            }
        }
        throw new AssertionError(value + " not in " + rows);
    }
}
