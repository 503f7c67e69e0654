package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The document pages and screens: documents found by their class and index values (Goto.do) and shown
 * (documents/{fileId}/show.do, its page rendered), a document set's search (SearchLinks.do) and its documents printed, a
 * document's values to change (EditDocument.do), a search saved as a view, the window adding a file to an
 * activity, as web.xml and struts-config.xml join them.
 */
@ExtendWith(StartedTomcat.class)
class DocumentScreensTest {

    /** A document of the class with the index value; its file's id. */
    private static long addDocument(DocumentClass documentClass, Long indexId, String value) throws Exception {
        return addDocument(documentClass, indexId, value, "invoice.txt");
    }

    private static long addDocument(DocumentClass documentClass, Long indexId, String value, String fileName) throws Exception {
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClass.getId());
        definition.setFileName(fileName);
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        definition.setIndexes(Map.of(indexId, value));
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    private static MockHttpServletResponse page(Tomcat tomcat, String servletPath, String pathInfo, String user) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "GET", servletPath, pathInfo);
        return DispatcherCall.call(tomcat, "webapp", request, user);
    }

    /**
     * One document found goes straight to it, which shows in a frame without sandbox (a file of an XSS-prone type in a
     * sandboxed one); several are listed; another user may not see it.
     */
    @Test
    void gotoFindsDocumentsByIndexValuesAndShowsOne(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("goto" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long first = addDocument(invoices, number, "FV/1");
        addDocument(invoices, number, "FV/2");
        addDocument(invoices, number, "FV/2");

        String search = "?search=class&name=" + invoices.getName() + "&indices[Invoice]=";
        MockHttpServletResponse single = page(tomcat, "/Goto.do", search + "FV/1", "admin");
        assertEquals("documents/" + first + "/show.do", single.getRedirectedUrl());
        MockHttpServletResponse several = page(tomcat, "/Goto.do", search + "FV/2", "admin");
        assertEquals("/archive/externalSearchDocClassResult.jsp", several.getForwardedUrl());

        MockHttpServletRequest show = DispatcherCall.page(tomcat, "/documents", "/" + first + "/show.do");
        String page = DispatcherCall.call(tomcat, "webapp", show, "admin").getContentAsString();
        assertTrue(page.contains("<h1 id=\"document\">invoice.txt</h1>"), page);
        assertFalse(page.contains("sandbox"), page);
        long html = addDocument(invoices, number, "<p>FV/3</p>", "invoice.html");
        MockHttpServletRequest showHtml = DispatcherCall.page(tomcat, "/documents", "/" + html + "/show.do");
        String htmlPage = DispatcherCall.call(tomcat, "webapp", showHtml, "admin").getContentAsString();
        assertTrue(htmlPage.contains(" sandbox=\"allow-same-origin\" "), htmlPage);

        MockHttpServletRequest refused = DispatcherCall.request(tomcat, "GET", "/documents", "/" + first + "/show.do");
        DispatcherCall.call(tomcat, "webapp", refused, WorkScreensTest.newUser());
        assertEquals(false, refused.getAttribute("success"));
    }

    /** A document set's search finds the documents of a class whose connected index holds the value. */
    @Test
    void documentSetSearchFindsByTheSetsIndex(Tomcat tomcat) throws Exception {
        ArchiveFixture.DocumentSet set = ArchiveFixture.documentSet("" + System.nanoTime());
        long order = addDocument(set.documentClass(), set.nrId(), "Z/7");
        addDocument(set.documentClass(), set.nrId(), "Z/8");

        WorkScreensTest.Performed found = WorkScreensTest.perform(tomcat, "/SearchLinks.do", "admin", "lines[0].varValue", String.valueOf(set.linkId()),
                "lines[1].varID", set.numberId().toString(), "lines[1].varValue", "Z/7",
                "docclasses[0].varID", set.documentClass().getId().toString(), "docclasses[0].varValue", "on");
        found.forwardPage("showSearchLinksResult");
        List<?> documents = (List<?>) found.request().getAttribute("alDocuments");
        assertEquals(1, documents.size());
        assertEquals(order, ((DocumentData) documents.get(0)).getLFileId());

        WorkScreensTest.Performed printed = WorkScreensTest.perform(tomcat, found.request().getSession(), "/PrintLinkSearchedDocuments.do", "admin");
        assertEquals("application/pdf", printed.response().getContentType());
        assertEquals(1, new PdfReader(printed.response().getContentAsByteArray()).getNumberOfPages(), "the found text file as a page");
    }

    /** The window adding a document from disk to an activity opens for the class given. */
    @Test
    void newFileWindowOpensForTheClass(Tomcat tomcat) throws Exception {
        WorkScreensTest.Performed window = WorkScreensTest.perform(tomcat, "/ShowNewFileAdd.do", "admin", "docclassId", "7",
                "processId", "p1", "activityId", "a1");
        window.forwardPage("showWinAddingDocumentFromDisk");
        assertEquals("7", window.request().getAttribute("docclassId"));
    }

    /** A search is saved as a private view of its user, with the table it searched. */
    @Test
    void searchSavedAsTheUsersView(Tomcat tomcat) throws Exception {
        String user = WorkScreensTest.newUser();
        WorkScreensTest.perform(tomcat, "/SaveSearchForm.do", user, "searchName", "My invoices", "searchResult", "docclass",
                "source", "archive", "values", "docclassId=3").forwardPage("showSeaveSerachForm");
        UserSearchViewTable view = new DBManagement().GetAllUserSearchViewsForUser(user).get(0);
        assertEquals("My invoices", view.getViewName());
        assertEquals("searchResult=docclass&docclassId=3", view.getValues());
    }

    /** A document's index values are shown to be changed. */
    @Test
    void documentIndexValuesShownForChange(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("edit" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long file = addDocument(invoices, number, "FV/9");
        WorkScreensTest.Performed edit = WorkScreensTest.perform(tomcat, "/EditDocument.do", "admin", "documentId", String.valueOf(file),
                "docClassId", invoices.getId().toString());
        edit.forwardPage("showChangeDocument");
        IndexTable index = (IndexTable) ((List<?>) edit.request().getAttribute("alIndecies")).get(0);
        assertEquals("FV/9", index.getIndexDefaultValue());
    }
}
