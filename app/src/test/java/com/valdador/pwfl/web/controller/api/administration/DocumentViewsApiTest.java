/*
 * Exercises the document views of the order process definition through the API as the
 * administrator. It lists the tasks a view may name, then adds, lists, exports, changes and
 * deletes a view. It checks what a task form and its history show for a view, and that
 * non-administrators and other definitions' paths are refused. One helper prefixes every call with
 * the order definition's views path and asserts the status. Another builds the JSON of a view on
 * task "enter", newest first, at most 3 files whose names end in "pdf", shown where its showOn
 * says. The form test deletes all existing views first, so only its own view shapes the panels.
 */
package com.valdador.pwfl.web.controller.api.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.documentViews.DocumentViewsMethods;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A process definition's document views through the API (processes/definition/{id}/document/views)
 * as the administrator: the tasks they may name, added, listed with their names, exported, changed, read by the task's form and history, deleted.
 */
@ExtendWith(StartedTomcat.class)
class DocumentViewsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The given path is appended to the order definition's views path, so "" is the collection
     * itself; an empty body gives null.
     */
    private static JsonNode call(Tomcat tomcat, String user, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, "/processes/definition/order/document/views" + path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    private static String view(String name, String showOn) {
        return "{\"documentViewName\":\"" + name + "\",\"taskDefId\":\"enter\",\"descending\":true,\"amount\":3,\"regex\":\"pdf$\","
                + "\"showOn\":\"" + showOn + "\",\"displayByOffice365\":false,\"displayByGoogleDocs\":false}";
    }

    @Test
    void documentViewAddedListedChangedAndDeleted(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        // The expected order puts task "done" before "enter".
        JsonNode tasks = call(tomcat, "admin", "GET", "/tasks", null, 200);
        assertEquals("[{\"id\":\"done\",\"text\":\"Done\"},{\"id\":\"enter\",\"text\":\"Enter the order\"}]", tasks.toString(),
                "the process's tasks by name, as a view names them");
        String name = "dv" + System.nanoTime();
        call(tomcat, "admin", "POST", "", view(name, "SHOW_FORM"), 201);
        JsonNode listed = null;
        // A limit of 1000 brings the new row in one page; the loop keeps the row whose name
        // matches, so listed stays null if the add did not show up.
        for (JsonNode row : call(tomcat, "admin", "GET", "?limit=1000", null, 200).get("data")) {
            listed = name.equals(row.get("documentViewName").asText()) ? row : listed;
        }
        long id = listed.get("id").asLong();
        assertEquals("SHOW_FORM", listed.get("showOn").asText());
        // Read as text, so the check passes whether amount comes back as a number or a string.
        assertEquals("3", listed.get("amount").asText());
        // The stored view is looked up directly for task "enter" of "order" as an arbitrary user
        // name, proving it attaches to that task.
        assertTrue(DocumentViewsMethods.getDocumentViewForCurrentTask("order", "enter", "anyone").stream()
                .anyMatch(view -> view.getId() == id));

        // isUserDocumentViews=false asks for the definition's views rather than a user's.
        MockHttpServletResponse exported = DispatcherCall.api(tomcat, "admin", "GET",
                "/processes/definition/order/document/views/export/csv?isUserDocumentViews=false", null);
        assertTrue(exported.getContentAsString(StandardCharsets.UTF_8).contains(name), exported.getContentAsString());

        // Renames the view and moves it to the history.
        call(tomcat, "admin", "PATCH", "/" + id, view(name + "h", "SHOW_HISTORY"), 200);
        call(tomcat, "admin", "DELETE", "?id=" + id, null, 200);
        // Once deleted, the view can no longer be changed: 404.
        call(tomcat, "admin", "PATCH", "/" + id, view(name, "SHOW_FORM"), 404);
    }

    /** The task's form shows the newest file of the view's class whose name matches its regex, at most its amount, linked by its name. */
    @Test
    void taskFormShowsTheViewsDocuments(Tomcat tomcat) throws Exception {
        DocumentClass scans = ArchiveFixture.documentClass("dvc" + System.nanoTime());
        WfProcess process = OrderProcess.start("admin");
        String activityId = process.getActivities().get(0).key();
        long newest = 0;
        // Two PDFs and one text file; new.pdf is attached last, so newest holds its id, and with
        // the regex, amount 1 and descending order it alone should be shown.
        for (String fileName : List.of("old.pdf", "note.txt", "new.pdf")) {
            DocumentDefinition definition = new DocumentDefinition();
            definition.setDocumentClassId(scans.getId());
            definition.setFileName(fileName);
            definition.setUserName("admin");
            definition.setInputStream(new ByteArrayInputStream(fileName.getBytes(StandardCharsets.UTF_8)));
            definition.setIndexes(Map.of());
            WfDocument document = ServiceFactory.getDocumentService().addDocument(definition);
            ServiceFactory.getDocumentService().attachDocumentToProcess(document, "admin", process.key(), activityId);
            newest = document.getId();
        }
        // Deletes every view of the definition, so the panels below count only this test's view.
        for (JsonNode row : call(tomcat, "admin", "GET", "?limit=1000", null, 200).get("data")) {
            call(tomcat, "admin", "DELETE", "?id=" + row.get("id").asLong(), null, 200);
        }
        // The form refresh for the "enter" activity of this process, with the FORM fragment; the
        // HISTORY call below swaps only that value.
        String form = "/form/documents/refreshView?processDefId=order&activityDefId=enter&activityId=" + activityId
                + "&uiFragment=FORM&processRightKey=order";
        assertEquals("[]", JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", form, null).getContentAsString())
                .get("documentViewPanels").toString());

        // Amount 3 becomes 1, and the view is tied to this test's document class.
        call(tomcat, "admin", "POST", "", view("scans", "SHOW_ALL").replace("\"amount\":3", "\"amount\":1,\"docClassId\":" + scans.getId()), 201);
        JsonNode panels = JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", form, null).getContentAsString()).get("documentViewPanels");
        assertEquals(1, panels.size(), panels.toString());
        // Each panel is JSON held in a string, so it is parsed a second time.
        JsonNode shown = JSON.readTree(panels.get(0).asText()).get("items").get(0);
        assertEquals(newest, shown.get("fileId").asLong(), panels.toString());
        assertTrue(shown.get("documentLink").asText().startsWith("api/documents/get/new.pdf?"), panels.toString());

        // a view for the history only: in the process's history, not on the form
        long id = call(tomcat, "admin", "GET", "?limit=1000", null, 200).get("data").get(0).get("id").asLong();
        // Keeps the class and the amount of 1 but shows the view only in the history.
        call(tomcat, "admin", "PATCH", "/" + id, view("scans", "SHOW_HISTORY").replace("\"amount\":3", "\"amount\":1,\"docClassId\":" + scans.getId()), 200);
        assertEquals("[]", JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", form, null).getContentAsString())
                .get("documentViewPanels").toString());
        // The same view now gives exactly one panel in the HISTORY fragment.
        assertEquals(1, JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", form.replace("=FORM", "=HISTORY"), null)
                .getContentAsString()).get("documentViewPanels").size());
    }

    /** Only an administrator changes the views; a view of another definition is not deleted through this one's path. */
    @Test
    void otherUsersAndOtherDefinitionsAreRefused(Tomcat tomcat) throws Exception {
        // A new user who is not an administrator.
        String clerk = "clerk" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(clerk, "secret"));
        });
        call(tomcat, clerk, "POST", "", view("refused", "SHOW_ALL"), 403);
        call(tomcat, "admin", "POST", "", view("kept" + System.nanoTime(), "SHOW_ALL"), 201);
        // Sorting by id descending with limit 1 yields the view just added.
        long id = call(tomcat, "admin", "GET", "?limit=1&sortBy=id&sortDirection=DESC", null, 200).get("data").get(0).get("id").asLong();
        // The id exists, but under the "order" definition, so deleting it through "other" answers
        // 404.
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "DELETE", "/processes/definition/other/document/views?id=" + id, null);
        assertEquals(404, response.getStatus());
    }
}
