/*
 * Exercises the archive's Struts actions inside a started Tomcat and checks results through
 * request attributes, redirects, rights and database rows. Documents are created directly through
 * the services by addDocument, which stores a file named scan.txt whose content and "Number" index
 * value are the same string. Most requests go through WorkScreensTest.perform. Downloads with
 * applet=1 and the multipart replace go straight to the action servlet through send. send sets the
 * session user, a browser user agent, the webapp's class loader and the user context for the
 * duration of the call. Each test creates its document class with a nanoTime suffix, so tests do
 * not see each other's data.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talrarex.database.DBManagement;
import com.talrarex.database.files.FilesManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.support.ReadFileEvent;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The archive's screens: a document class and an index deleted, a document of the archive added to a process,
 * a file shown and replaced,
 * as struts-config.xml joins their actions.
 */
@ExtendWith(StartedTomcat.class)
class ArchiveScreensTest {

    /**
     * Each call adds a new "Number" index to the class, so the tests give every document a fresh
     * class.
     */
    private static long addDocument(DocumentClass documentClass, String value) throws Exception {
        Long indexId = ServiceFactory.getDocumentClassService().createDocumentClassIndex(documentClass.getId(),
                new DocumentClassIndex("Number", IndexType.STRING)).getId();
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClass.getId());
        definition.setFileName("scan.txt");
        definition.setUserName("admin");
        // The same value is used as both content and index value, so a download can be compared
        // with it and the document can be found by it.
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        definition.setIndexes(Map.of(indexId, value));
        // The returned file id is what the actions take as fileId, or Base64-encoded as fileName.
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    /**
     * The administrator deletes a class with its rights, not those of a class whose id starts with its id; a user
     * without the administration right is sent back and the class stays.
     */
    @Test
    void documentClassDeletedByTheAdministratorOnly(Tomcat tomcat) throws Exception {
        DocumentClass kept = ArchiveFixture.documentClass("kept" + System.nanoTime());
        String user = WorkScreensTest.newUser();
        Authorization.addRight("System.Archive.DocClasses." + kept.getId() + ".read", user, false);
        // The second right names a class id with a trailing 0; for example, 42 and 420. Deleting
        // class 42 must remove only the first right.
        Authorization.addRight("System.Archive.DocClasses." + kept.getId() + "0.read", user, false);
        WorkScreensTest.Performed refused = WorkScreensTest.perform(tomcat, "/DeleteDocClass.do", user,
                "docClassId", kept.getId().toString());
        // A user without the administration right is redirected to the login screen, and the class
        // is still in the database.
        assertEquals("/Login.do", refused.response().getRedirectedUrl());
        assertNotNull(DBManagement.getDocClass(kept.getId().toString()));

        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteDocClass.do", "admin", "docClassId", kept.getId().toString());
        deleted.forwardPage("showNewDocClasses");
        assertEquals("success", deleted.request().getAttribute("messageType"));
        assertNull(DBManagement.getDocClass(kept.getId().toString()));
        // After deletion no one holds the deleted class's read right, while the user keeps the
        // right of the longer id.
        assertEquals(Set.of(), Authorization.listRights("System.Archive.DocClasses." + kept.getId() + ".read", false));
        assertEquals(Set.of(user), Authorization.listRights("System.Archive.DocClasses." + kept.getId() + "0.read", false));
    }

    /** A document of the archive is added to a process by a user who may read it, not by another. */
    @Test
    void documentAddedToAProcess(Tomcat tomcat) throws Exception {
        long file = addDocument(ArchiveFixture.documentClass("toprocess" + System.nanoTime()), "A/1");
        WfProcess process = OrderProcess.start("admin");
        // Counts the attachment rows of the file in any activity, before and after the add.
        String attached = "SELECT count(*) FROM pm_activity_document WHERE fileid = ?";
        JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());

        // A new user who may not read the class is refused, so no row is written.
        WorkScreensTest.perform(tomcat, "/AddDocumentToProcess.do", WorkScreensTest.newUser(), "fileId", String.valueOf(file),
                "processId", process.key(), "activityId", process.getActivities().get(0).key());
        assertEquals(0, jdbc.queryForObject(attached, Integer.class, file));

        WorkScreensTest.Performed added = WorkScreensTest.perform(tomcat, "/AddDocumentToProcess.do", "admin", "fileId", String.valueOf(file),
                "processId", process.key(), "activityId", process.getActivities().get(0).key());
        // The administrator's add forwards to the task's document page and writes exactly one row.
        added.forwardPage("showNewDocumentsInTask");
        assertEquals(1, jdbc.queryForObject(attached, Integer.class, file));
    }

    /** An index that a right's condition names stays; once the condition is gone, it is deleted. */
    @Test
    void indexDeletedUnlessARightsConditionNamesIt(Tomcat tomcat) throws Exception {
        DocumentClass orders = ArchiveFixture.documentClass("idx" + System.nanoTime());
        String indexId = ServiceFactory.getDocumentClassService().createDocumentClassIndex(orders.getId(),
                new DocumentClassIndex("Region", IndexType.STRING)).getId().toString();
        DocumentProtectionService protections = SpringContext.getBean(DocumentProtectionService.class);
        // The condition names the index as "idx000" followed by its id; for example, index id 7
        // gives "idx0007 = 'N'".
        DocumentProtection condition = DocumentProtection.builder().documentClass(orders).userId("north")
                .isGroup(true).conditionType("compareValues").condition("idx000" + indexId + " = 'N'").build();
        protections.createDocumentProtection(condition);

        // While a protection condition names the index, the delete is answered with "error" on the
        // index page and the index stays.
        WorkScreensTest.Performed refused = WorkScreensTest.perform(tomcat, "/DeleteIndex.do", "admin",
                "docclassId", orders.getId().toString(), "indexId", indexId);
        refused.forwardPage("showNewIndecies");
        assertEquals("error", refused.request().getAttribute("messageType"));
        assertNotNull(DBManagement.getIndex(indexId));

        // Once the condition is removed, the identical delete request succeeds.
        protections.deleteDocumentProtection(condition.getId());
        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteIndex.do", "admin",
                "docclassId", orders.getId().toString(), "indexId", indexId);
        assertEquals("success", deleted.request().getAttribute("messageType"));
        assertNull(DBManagement.getIndex(indexId));
    }

    /** The request through the Struts servlet as the user, as a browser sends it. */
    private static MockHttpServletResponse send(Tomcat tomcat, MockHttpServletRequest request, String user) throws Exception {
        // The host's first child is taken as the web application's context.
        Context context = (Context) tomcat.getHost().findChildren()[0];
        // The action reads the user from the session's "username" attribute, which is set on the
        // mock request's session.
        request.getSession().setAttribute("username", user);
        request.addHeader("User-Agent", "Mozilla/5.0");
        Wrapper wrapper = (Wrapper) context.findChild("action-servlet");
        // The servlet instance comes from its wrapper and is returned with deallocate in the
        // finally block.
        Servlet servlet = wrapper.allocate();
        MockHttpServletResponse response = new MockHttpServletResponse();
        ClassLoader testLoader = Thread.currentThread().getContextClassLoader();
        // The webapp's class loader is installed for the call and restored afterwards, together
        // with deactivating the user context, so a failing call leaves the test thread as it was.
        Thread.currentThread().setContextClassLoader(context.getLoader().getClassLoader());
        UserContext.activate(user);
        try {
            servlet.service(request, response);
        } finally {
            UserContext.deactivate();
            Thread.currentThread().setContextClassLoader(testLoader);
            wrapper.deallocate(servlet);
        }
        return response;
    }

    private static String download(Tomcat tomcat, long file) throws Exception {
        Context context = (Context) tomcat.getHost().findChildren()[0];
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/ShowFile.do");
        request.setServletPath("/ShowFile.do");
        // The file id is passed Base64-encoded as fileName; with applet=1 the action hands out the
        // content instead of forwarding to a page.
        request.addParameter("fileName", Tools.encodeStringBase64(String.valueOf(file)));
        request.addParameter("applet", "1");
        return send(tomcat, request, "admin").getContentAsString();
    }

    /** A file is shown to a user who may read its class, its content handed out; another user is refused. */
    @Test
    void fileShownAndHandedOut(Tomcat tomcat) throws Exception {
        long file = addDocument(ArchiveFixture.documentClass("show" + System.nanoTime()), "S/1");
        String encoded = Tools.encodeStringBase64(String.valueOf(file));
        WorkScreensTest.Performed shown = WorkScreensTest.perform(tomcat, "/ShowFile.do", "admin", "fileName", encoded);
        shown.forwardPage("showFile");
        assertEquals("scan.txt", shown.request().getAttribute("originalFilename"));
        // The downloaded content equals the value written when the document was added.
        assertEquals("S/1", download(tomcat, file));
        // a read file event refuses the read by the user it is given
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory) SpringContext.getInstance().getBeanFactory();
        // A ReadFileEvent bean registered under a fixed name throws for every read; the action
        // puts the exception's message into the "message" attribute.
        beans.registerSingleton("refusingEvent", (ReadFileEvent) (body, wfFile, fileId, extension, processId, user) -> {
            throw new ReadFileEventException("No reading for " + user);
        });
        try {
            WorkScreensTest.Performed unread = WorkScreensTest.perform(tomcat, "/ShowFile.do", "admin", "fileName", encoded, "applet", "1");
            assertEquals("No reading for admin", unread.request().getAttribute("message"));
        } finally {
            // The refusing bean is destroyed even when the assertion fails, so later reads are not
            // refused.
            beans.destroySingleton("refusingEvent");
        }

        // A new user without read right on the class gets a "warning" message type instead of the
        // file.
        WorkScreensTest.Performed refused = WorkScreensTest.perform(tomcat, "/ShowFile.do", WorkScreensTest.newUser(), "fileName", encoded);
        assertEquals("warning", refused.request().getAttribute("messageType"));
    }

    /** A stored file is replaced by one sent from the browser: its content and name are the new ones. */
    @Test
    void fileReplaced(Tomcat tomcat) throws Exception {
        long file = addDocument(ArchiveFixture.documentClass("replace" + System.nanoTime()), "old");
        Context context = (Context) tomcat.getHost().findChildren()[0];
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/ReplaceFile.do");
        request.setServletPath("/ReplaceFile.do");
        String boundary = "----formBoundary";
        request.setContentType("multipart/form-data; boundary=" + boundary);
        // The body is built by hand: the docclassId part carries the file's id, and the theFile
        // part carries new.txt with its text. Each part opens with "--" plus the boundary, and the
        // body closes with the boundary followed by "--".
        request.setContent(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"docclassId\"\r\n\r\n" + file + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"new.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nnew content\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The multipart request goes straight to the action servlet, which parses the body itself.
        send(tomcat, request, "admin");

        assertEquals("new content", download(tomcat, file));
        // The stored original name follows the uploaded file name.
        assertEquals("new.txt", new FilesManager().GetFile(file).getOrg_name());
    }

    /** A document found by its class's name and an index value is shown; an unknown class is answered with a message. */
    @Test
    void documentShownFromTheArchiveByItsIndexValue(Tomcat tomcat) throws Exception {
        DocumentClass contracts = ArchiveFixture.documentClass("fromarchive" + System.nanoTime());
        String value = "C/" + System.nanoTime();
        long file = addDocument(contracts, value);
        // The document is looked up by class name, the "Number" index and its value, and the
        // showFile page receives its file id.
        WorkScreensTest.Performed shown = WorkScreensTest.perform(tomcat, "/ShowDocumentFromArchive.do", "admin", "type", "docclass",
                "objectName", contracts.getName(), "indexName", "Number", "value", value);
        shown.forwardPage("showFile");
        assertEquals(String.valueOf(file), shown.request().getAttribute("fileId"));

        // A class name no fixture created is answered with "error" instead of a file.
        WorkScreensTest.Performed unknown = WorkScreensTest.perform(tomcat, "/ShowDocumentFromArchive.do", "admin", "type", "docclass",
                "objectName", "none" + System.nanoTime(), "indexName", "Number", "value", value);
        assertEquals("error", unknown.request().getAttribute("messageType"));
    }
}
