/*
 * Tests the document search and document action endpoints through a started Tomcat, calling
 * DispatcherCall.api as a named user and parsing replies with DispatcherCall.json. Each test makes
 * its own document class with a nanoTime-suffixed name, adds a STRING index and documents through
 * DocumentClassSearchScreensTest.addDocument, then queries over HTTP and checks persisted files
 * through the FileService bean. Fresh clerks from clerk() are refused until rights named
 * System.Archive.DocClasses.<class id>.<right> are granted with Authorization.AddRight, and these
 * tests grant only read, delete and modify. The action test switches on the
 * newDocumentSearchResults feature and sets it back to false in a finally block, so the other
 * tests run with it off.
 */
package com.valdador.pwfl.web.controller.api.documents;

import static com.valdador.pwfl.start.DispatcherCall.clerk;
import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.archive.CreateDocumentRightConditionDto;
import com.valdador.pwfl.administration.archive.DocumentClassProtectionService;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalConfiguration;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

import static com.talrarex.struts.action.DocumentClassSearchScreensTest.addDocument;

/**
 * A document class's search through the REST API (documents/class/search/{id}): documents found by
 * an index value, exported, and deleted; a process's documents listed; a document set's search (documents/links/search/{id}); as
 * the dispatcher joins the controllers.
 */
@ExtendWith(StartedTomcat.class)
class DocumentClassSearchApiTest {

    /**
     * Used only to decode export replies, whose body is a JSON string holding the download URI.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** The search model with the index's value (shown as a column) and the owner. */
    private static String model(Long indexId, String value, String owner) {
        // Value and owner are inserted unescaped. A null owner is written as JSON null: in these
        // tests that still finds admin's documents, while a named owner such as nobody finds none.
        // For example, model(7, "FV/1", "admin") filters index 7 on FV/1 and the owner admin, with
        // an empty archive-date value and no additional filters.
        return "{\"indexFilters\":[{\"id\":\"" + indexId + "\",\"name\":\"Invoice\",\"value\":{\"value\":\"" + value
                + "\",\"extraValueSearchModel\":{\"showColumn\":true}}}],\"owner\":{\"id\":\"owner\",\"value\":{\"value\":"
                + (owner == null ? "null" : "\"" + owner + "\"") + "}},\"addToArchiveDate\":{\"id\":\"date\",\"value\":{}},\"additionalFilters\":[]}";
    }

    /** A process's documents are listed without a task (documents/query?processId=). */
    @Test
    void processDocumentsListedWithoutATask(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start("admin");
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(ArchiveFixture.documentClass("process" + System.nanoTime()).getId());
        definition.setFileName("scan.txt");
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream("scanned".getBytes(StandardCharsets.UTF_8)));
        // Binding the document to the process key is what lets the processId query below find it.
        definition.setProcessId(process.key());
        long fileId = ServiceFactory.getDocumentService().addDocument(definition).getId();

        JsonNode listed = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/query?processId=" + process.key(), null));
        // The fresh class and process give exactly one listed document, the one just added.
        assertEquals(1, listed.size(), listed.toString());
        assertEquals(fileId, listed.get(0).get("id").asLong());
        // a task's documents are counted for the signed-in user who may see the process, and for no one else
        String count = "/documents/activity/count?processId=" + process.key() + "&activityId=enter";
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "GET", count, null).getStatus());
        // With no user signed in the count is refused.
        assertEquals(403, DispatcherCall.api(tomcat, null, "GET", count, null).getStatus());
    }

    @Test
    void documentFoundByIndexValueExportedAndDeleted(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("api" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        // Two documents differ only in their index value, so a search on FV/1 must single out the
        // first.
        long first = addDocument(invoices, number, "FV/1");
        long second = addDocument(invoices, number, "FV/2");
        // Paging, export and delete are all addressed by suffixes on this base path.
        String search = "/documents/class/search/" + invoices.getId() + "/results";

        // With start=0 and limit=10, the reply holds the total and a data array whose rows carry
        // lfileId.
        JsonNode found = json(DispatcherCall.api(tomcat, "admin", "POST", search + "?start=0&limit=10", model(number, "FV/1", "admin")));
        assertEquals(1, found.get("total").asInt());
        assertEquals(first, found.get("data").get(0).get("lfileId").asLong());
        // Without paging parameters the search still answers, and the owner nobody reduces the
        // total to zero.
        assertEquals(0, json(DispatcherCall.api(tomcat, "admin", "POST", search, model(number, "FV/1", "nobody"))).get("total").asInt());

        // An empty value with no owner matches both documents, and the reply is a quoted JSON
        // string, hence readValue to String.
        String uri = JSON.readValue(DispatcherCall.api(tomcat, "admin", "POST", search + "/export/csv", model(number, "", null))
                .getContentAsString(), String.class);
        // The path is cut from /documents/ on so the URI can be replayed through
        // DispatcherCall.api; a URI without that part would make substring throw.
        String export = uri.substring(uri.indexOf("/documents/"));
        String csv = DispatcherCall.api(tomcat, "admin", "GET", export, null).getContentAsString();
        assertTrue(csv.contains("FV/1") && csv.contains("FV/2"), csv);
        assertFalse(DispatcherCall.api(tomcat, "admin", "GET", export, null).getContentAsString().contains("FV/1"), "an export id is used once");

        // The delete takes the same search model, so only the documents matching FV/1 are removed.
        JsonNode deleted = json(DispatcherCall.api(tomcat, "admin", "POST", search + "/delete", model(number, "FV/1", null)));
        assertTrue(deleted.get("success").asBoolean(), deleted.toString());
        FileService files = SpringContext.getBean(FileService.class);
        assertNull(files.getFile(first));
        assertNotNull(files.getFile(second));
    }

    /** A user without the class's read right is refused the search; with read alone, deleting is refused. */
    @Test
    void searchAndDeleteRefusedWithoutTheRights(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("api" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long document = addDocument(invoices, number, "FV/9");
        String search = "/documents/class/search/" + invoices.getId() + "/results";
        String clerk = clerk();
        // A fresh clerk without any right on the class gets 403 on the search itself.
        assertEquals(403, DispatcherCall.api(tomcat, clerk, "POST", search, model(number, "FV/9", null)).getStatus());

        Authorization.AddRight("System.Archive.DocClasses." + invoices.getId() + ".read", clerk, false, true);
        // Read alone is enough for the search to return the document.
        assertEquals(1, json(DispatcherCall.api(tomcat, clerk, "POST", search, model(number, "FV/9", null))).get("total").asInt());
        // Read without delete gives 403 on the delete endpoint, not a failed result.
        assertEquals(403, DispatcherCall.api(tomcat, clerk, "POST", search + "/delete", model(number, "FV/9", null)).getStatus());

        // delete bound to the clerk's processes, a condition not evaluated on the document: the document is not deleted
        Authorization.AddRight("System.Archive.DocClasses." + invoices.getId() + ".delete", clerk, false, true);
        CreateDocumentRightConditionDto processes = new CreateDocumentRightConditionDto();
        processes.setType(DocumentAuthorizationConditionType.USERPROCESS);
        processes.setResourceName(clerk);
        SpringContext.getBean(DocumentClassProtectionService.class).addDocumentClassRightCondition(invoices.getId(), processes);
        // With delete granted under a process condition, the call returns 200, but success is
        // false and the file stays.
        assertFalse(json(DispatcherCall.api(tomcat, clerk, "POST", search + "/delete", model(number, "FV/9", null))).get("success").asBoolean());
        assertNotNull(SpringContext.getBean(FileService.class).getFile(document));
    }

    /** A document set's search (documents/links/search/{id}/results) finds by the set's index; a clerk is refused it and its export. */
    @Test
    void documentSetSearchFindsByTheSetsIndex(Tomcat tomcat) throws Exception {
        // The fixture provides a set with its document class, its number index, the link's filter
        // index and the link itself.
        ArchiveFixture.DocumentSet set = ArchiveFixture.documentSet("api" + System.nanoTime());
        long order = addDocument(set.documentClass(), set.nrId(), "Z/8");
        addDocument(set.documentClass(), set.nrId(), "Z/9");
        // The filter is keyed by the link's numberId, not by the class index nrId, and the search
        // is limited to the set's class.
        String body = "{\"linkFilters\":[{\"id\":\"" + set.numberId() + "\",\"name\":\"number\",\"value\":{\"value\":\"Z/8\"}}],"
                + "\"documentClasses\":[{\"id\":" + set.documentClass().getId() + "}],\"addToArchiveDate\":{\"id\":\"date\",\"value\":{}}}";
        String search = "/documents/links/search/" + set.linkId() + "/results";

        JsonNode found = json(DispatcherCall.api(tomcat, "admin", "POST", search, body));
        assertEquals(1, found.get("total").asInt());
        assertEquals(order, found.get("data").get(0).get("lfileId").asLong());
        // The clerk has no rights and is refused the set search.
        assertEquals(403, DispatcherCall.api(tomcat, clerk(), "POST", search, body).getStatus());
        String uri = JSON.readValue(DispatcherCall.api(tomcat, "admin", "POST", search + "/export/csv", body).getContentAsString(), String.class);
        // An export URI created by admin still refuses the clerk at download.
        assertEquals(403, DispatcherCall.api(tomcat, clerk(), "GET", uri.substring(uri.indexOf("/documents/")), null).getStatus());
    }

    /** A found document's actions (experimental): refused while the feature is off; checked out, undone, refused through another class, a check-in refused without the right, its index changed, deleted. */
    @Test
    void foundDocumentsActions(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("act" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long document = addDocument(invoices, number, "FV/5");
        String actions = "/documents/classes/" + invoices.getId() + "/search/actions/";
        // While the feature is off the action answers 400, not 403.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "GET", actions + "checkOut/" + document, null).getStatus());
        Experimental experimental = ExperimentalConfiguration.getExperimentalInstance();
        // Switched on here and set back to false in finally, whatever value it held before.
        experimental.setFeatureValue("newDocumentSearchResults", true);
        try {
            MockHttpServletResponse checkedOut = DispatcherCall.api(tomcat, "admin", "GET", actions + "checkOut/" + document, null);
            // The check-out reply body is the document's index value.
            assertEquals("FV/5", checkedOut.getContentAsString());
            FileService files = SpringContext.getBean(FileService.class);
            // The check-out is recorded on the file's version under the acting user.
            assertEquals("admin", files.getFile(document, "version").getVersion().getCheckOutUserName());
            // Undo replies with JSON and clears the check-out user again.
            json(DispatcherCall.api(tomcat, "admin", "GET", actions + "checkOut/" + document + "/undo", null));
            assertNull(files.getFile(document, "version").getVersion().getCheckOutUserName());
            // a clerk with the modify right to another class checks out no document of this one through it
            DocumentClass notes = ArchiveFixture.documentClass("notes" + System.nanoTime());
            String modifier = clerk();
            Authorization.AddRight("System.Archive.DocClasses." + notes.getId() + ".modify", modifier, false, true);
            // The document does not belong to the class named in the path, so the modify right
            // there does not apply, and the call fails with 400 without checking out.
            assertEquals(400, DispatcherCall.api(tomcat, modifier, "GET", "/documents/classes/" + notes.getId()
                    + "/search/actions/checkOut/" + document, null).getStatus());
            assertNull(files.getFile(document, "version").getVersion().getCheckOutUserName());
            // A check-in needs a multipart body, which DispatcherCall.api does not send, so the
            // request is built by hand on the servlet context of an ordinary request.
            MockMultipartHttpServletRequest checkIn = new MockMultipartHttpServletRequest(DispatcherCall.request(tomcat, "POST", "/api", "/").getServletContext());
            checkIn.setMethod("POST");
            checkIn.setServletPath("/api");
            checkIn.setPathInfo(actions + document + "/checkIn/" + document);
            // The request URI is the servlet path plus the path info, matching how the other calls
            // reach the API servlet.
            checkIn.setRequestURI("/api" + checkIn.getPathInfo());
            checkIn.addHeader("Accept", "application/json");
            checkIn.addFile(new MockMultipartFile("file", "FV-5.txt", "text/plain", "FV/0".getBytes(StandardCharsets.UTF_8)));
            // Dispatched straight to api-servlet as a fresh clerk without the modify right.
            assertEquals(403, DispatcherCall.call(tomcat, "api-servlet", checkIn, clerk()).getStatus(), "a check-in without the class's modify right");
            // No replace date means the refused check-in left the file unchanged.
            assertNull(files.getFile(document, "version").getVersion().getReplaceDate());

            // The body maps the index id to its new value.
            json(DispatcherCall.api(tomcat, "admin", "POST", actions + document + "/indexes", "{\"" + number + "\":\"FV/6\"}"));
            String search = "/documents/class/search/" + invoices.getId() + "/results";
            // The new value FV/6 is now what the search finds.
            assertEquals(1, json(DispatcherCall.api(tomcat, "admin", "POST", search, model(number, "FV/6", null))).get("total").asInt());
            // Adding a million to the class id names a class the document is not in, and the
            // delete answers 400.
            assertEquals(400, DispatcherCall.api(tomcat, "admin", "DELETE", "/documents/classes/" + (invoices.getId() + 1000000)
                    + "/search/actions/" + document, null).getStatus(), "a document of another class");
            json(DispatcherCall.api(tomcat, "admin", "DELETE", actions + document, null));
            assertNull(files.getFile(document));
        } finally {
            experimental.setFeatureValue("newDocumentSearchResults", false);
        }
    }

    /** A found document's information (documents/{class}/info/{document}/{file}), extended with its file's; a clerk refused. */
    @Test
    void foundDocumentsInformation(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("info" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long document = addDocument(invoices, number, "FV/7");
        // The same id is used as both the document and the file segment of the path.
        String info = "/documents/" + invoices.getId() + "/info/" + document + "/" + document;
        JsonNode data = json(DispatcherCall.api(tomcat, "admin", "GET", info, null));
        // The first index entry carries the value given to addDocument.
        assertEquals("FV/7", data.get("indexes").get(0).get("value").asText());
        JsonNode extended = json(DispatcherCall.api(tomcat, "admin", "GET", info + "/extended", null));
        // The extended view adds the file's owner and original name.
        assertEquals("admin", extended.get("owner").asText());
        assertEquals("FV-7.txt", extended.get("originalName").asText());
        assertEquals(403, DispatcherCall.api(tomcat, clerk(), "GET", info, null).getStatus());

        // a clerk who may read a document of another class reads its information, but not this one's through it
        DocumentClass notes = ArchiveFixture.documentClass("notes" + System.nanoTime());
        long note = addDocument(notes, ServiceFactory.getDocumentClassService().createDocumentClassIndex(notes.getId(),
                new DocumentClassIndex("Note", IndexType.STRING)).getId(), "N/1");
        String reader = clerk();
        Authorization.AddRight("System.Archive.DocClasses." + notes.getId() + ".read", reader, false, true);
        // Reading within the class the reader has the right on succeeds.
        assertEquals(200, DispatcherCall.api(tomcat, reader, "GET", "/documents/" + notes.getId() + "/info/" + note + "/" + note, null).getStatus());
        // The path names the invoices class and its document but the note as the file, and is
        // refused with 403.
        assertEquals(403, DispatcherCall.api(tomcat, reader, "GET", "/documents/" + invoices.getId() + "/info/" + document + "/" + note, null).getStatus());
    }
}
