package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lowagie.text.pdf.PdfReader;
import com.talrarex.database.files.ExtendedDocumentData;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.displaytag.util.ParamEncoder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A document class's search screens: documents found by an index value (SearchDocClasses.do), the
 * found ones printed (PrintSearchedDocuments.do) and deleted (DeleteSearchedDocuments.do), as
 * web.xml and struts-config.xml join them; the search pages of the webapp servlet.
 */
@ExtendWith(StartedTomcat.class)
public class DocumentClassSearchScreensTest {

    private static final String SORT = new ParamEncoder("task").encodeParameterName("s");
    private static final String ORDER = new ParamEncoder("task").encodeParameterName("o");
    /** What a page's script sends: the headers its fetch names and the body it stringifies. */
    private static final Pattern BODY = Pattern.compile("JSON.stringify\\((.*?)\\)");
    private static final Pattern HEADER = Pattern.compile("'([\\w-]+)': '([^']*)'");

    public static long addDocument(DocumentClass documentClass, Long indexId, String value) throws Exception {
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClass.getId());
        definition.setFileName(value.replace('/', '-') + ".txt");
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        definition.setIndexes(Map.of(indexId, value));
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    private static List<Long> found(WorkScreensTest.Performed performed) {
        return ((List<?>) performed.request().getAttribute("alDocuments")).stream()
                .map(document -> ((ExtendedDocumentData) document).getLFileId()).collect(Collectors.toList());
    }

    /** Found by its index value, printed as one PDF, then deleted, the other document of the class kept. */
    @Test
    void documentFoundByIndexValuePrintedAndDeleted(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("search" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long first = addDocument(invoices, number, "FV/1");
        long second = addDocument(invoices, number, "FV/2");

        WorkScreensTest.Performed search = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", "source", "search",
                "lines[0].varName", "DocClassId", "lines[0].varValue", invoices.getId().toString(),
                "lines[1].varID", number.toString(), "lines[1].varName", number.toString(), "lines[1].varShow", "on",
                "lines[1].varType", "string", "lines[1].varValue", "FV/1", "author", "admin");
        search.forwardPage("showSearchDocClassesResult");
        assertEquals(List.of(first), found(search));
        assertEquals("1", search.request().getAttribute("iMaxPageSize"));
        assertEquals("TRUE", search.request().getAttribute("canDelete"));
        assertEquals("owner", ((String[]) ((Object[]) search.request().getAttribute("additionalCols"))[0])[0], "the owner searched as a column");

        WorkScreensTest.Performed printed = WorkScreensTest.perform(tomcat, search.request().getSession(), "/PrintSearchedDocuments.do", "admin");
        assertEquals("application/pdf", printed.response().getContentType());
        assertEquals(1, new PdfReader(printed.response().getContentAsByteArray()).getNumberOfPages());

        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, search.request().getSession(), "/DeleteSearchedDocuments.do", "admin");
        deleted.forwardPage("showSearchDocClassesResult");
        assertEquals("1", deleted.request().getAttribute("DocDeletedCnt"));
        assertEquals(List.of(), found(deleted));
        FileService files = SpringContext.getBean(FileService.class);
        assertNull(files.getFile(first));
        assertNotNull(files.getFile(second));
    }

    /** Sorted by the shown index column, descending, a page at a time; another owner finds nothing. */
    @Test
    void documentsSortedPagedAndFilteredByOwner(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("sort" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long first = addDocument(invoices, number, "A/1");
        long second = addDocument(invoices, number, "B/1");
        String[] lines = {"source", "search", "lines[0].varName", "DocClassId", "lines[0].varValue", invoices.getId().toString(),
                "lines[1].varID", number.toString(), "lines[1].varName", number.toString(), "lines[1].varShow", "on", "lines[1].varType", "string"};

        WorkScreensTest.Performed sorted = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin",
                concat(lines, SORT, "1", ORDER, "1"));
        assertEquals(List.of(second, first), found(sorted));
        sorted = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", concat(lines, SORT, "1", ORDER, "2"));
        assertEquals(List.of(first, second), found(sorted));

        WorkScreensTest.Performed other = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", concat(lines, "author", "nobody"));
        assertEquals(List.of(), found(other));
    }

    /** A form whose first line is not the class finds nothing and forwards nowhere; no login goes to the login page. */
    @Test
    void searchWithoutClassOrLoginRefused(Tomcat tomcat) throws Exception {
        WorkScreensTest.Performed noClass = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", "source", "search",
                "lines[0].varName", "Invoice", "lines[0].varValue", "1");
        assertNull(noClass.request().getAttribute("alDocuments"));
        WorkScreensTest.Performed noLogin = WorkScreensTest.perform(tomcat, "/DeleteSearchedDocuments.do", null);
        assertNotNull(noLogin.response().getRedirectedUrl());
    }

    /**
     * The search pages render through web.xml's mappings: a class's search form (ShowIndexesForArchiveSearch.do,
     * its id handed on), its results page and a document set's results page, each forwarded to its JSP.
     */
    @Test
    void searchPagesOpen(Tomcat tomcat) throws Exception {
        Context context = (Context) tomcat.getHost().findChildren()[0];
        assertEquals("webapp", context.findServletMapping("/ShowIndexesForArchiveSearch.do"));
        MockHttpServletRequest form = DispatcherCall.page(tomcat, "/ShowIndexesForArchiveSearch.do", "?docclassId=7");
        assertTrue(DispatcherCall.call(tomcat, "webapp", form, "admin").getContentAsString()
                .contains("id=\"documentClassId\" name=\"lines[0].varValue\" value=\"7\""));
        assertTrue(DispatcherCall.call(tomcat, "webapp", DispatcherCall.page(tomcat, "/documents", "/classes/7/search/result.do"), "admin")
                .getContentAsString().contains("id=\"documents\""));
        assertTrue(DispatcherCall.call(tomcat, "webapp", DispatcherCall.page(tomcat, "/documents", "/links/3/search/result.do"), "admin")
                .getContentAsString().contains("id=\"linkId\""));
    }

    /**
     * What the search pages' scripts ask the API for, replayed with the headers and body each script sends through the
     * CSRF filter in the page's session: the class's index for the form and its document for the results page, as JSON.
     */
    @Test
    void searchPagesScriptsReadTheirResults(Tomcat tomcat) throws Exception {
        DocumentClass invoices = ArchiveFixture.documentClass("pages" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long document = addDocument(invoices, number, "FV/9");

        JsonNode indexes = replay(tomcat, DispatcherCall.page(tomcat, "/ShowIndexesForArchiveSearch.do", "?docclassId=" + invoices.getId()),
                "GET", "/documents/search/classes/" + invoices.getId() + "/indexes");
        assertEquals(number.toString(), indexes.get(0).get("id").asText());
        assertEquals("Invoice", indexes.get(0).get("name").asText());
        JsonNode results = replay(tomcat, DispatcherCall.page(tomcat, "/documents", "/classes/" + invoices.getId() + "/search/result.do"),
                "POST", "/documents/class/search/" + invoices.getId() + "/results");
        assertEquals(1, results.get("total").asInt(), results.toString());
        assertEquals(document, results.get("data").get(0).get("lfileId").asLong());
    }

    private static JsonNode replay(Tomcat tomcat, MockHttpServletRequest page, String method, String path) throws Exception {
        String html = DispatcherCall.call(tomcat, "webapp", page, "admin").getContentAsString();
        String script = html.substring(html.indexOf("<script>"));
        MockHttpServletRequest request = DispatcherCall.request(tomcat, method, "/api", path);
        request.setSession(page.getSession());
        for (Matcher header = HEADER.matcher(script); header.find(); ) {
            request.addHeader(header.group(1), header.group(2));
        }
        Matcher body = BODY.matcher(script);
        if (body.find()) {
            request.setContent(body.group(1).replaceAll("(\\w+):", "\"$1\":").getBytes(StandardCharsets.UTF_8));
        }
        return DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", request, "admin", DispatcherCall.filter(tomcat, "csrf-filter")));
    }

    private static String[] concat(String[] first, String... more) {
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
