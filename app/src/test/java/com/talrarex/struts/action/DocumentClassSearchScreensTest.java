/*
 * Tests document-class search end to end. Documents are stored directly through the document
 * service with one index value each, then the struts actions are posted with indexed lines[n]
 * fields and results are read from request attributes. Printing and deleting reuse the search
 * request's session, so they act on what that search found. The rendered search pages are also
 * fetched through the webapp servlet. In run, each page's first script is executed by Rhino
 * against a jsoup DOM, and its fetch calls go through the CSRF filter to api-servlet in the page's
 * session.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.Filter;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.displaytag.util.ParamEncoder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A document class's search screens: documents found by an index value (SearchDocClasses.do), the
 * found ones printed (PrintSearchedDocuments.do) and deleted (DeleteSearchedDocuments.do), as
 * web.xml and struts-config.xml join them; the search pages of the webapp servlet.
 */
@ExtendWith(StartedTomcat.class)
public class DocumentClassSearchScreensTest {

    /**
     * Displaytag encodes the sort-column and sort-order parameter names for the table id "task";
     * the sort test appends these encoded names to its form.
     */
    private static final String SORT = new ParamEncoder("task").encodeParameterName("s");
    private static final String ORDER = new ParamEncoder("task").encodeParameterName("o");
    /**
     * In run, this parses the headers object the script hands to fetch.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /** What a page's script finds of a browser: its location, its DOM's calls over the jsoup page, fetch answered by answer. */
    private static final String BROWSER = """
            const location = {pathname: path};
            function element(e) {
                return e && {node: e, get value() { return String(e.val()); }, set textContent(text) { e.text(text); },
                    set innerHTML(html) { e.html(html); }, get firstChild() { return element(e.child(0)); },
                    insertAdjacentHTML: (where, html) => e.append(html), appendChild: child => e.appendChild(child.node)};
            }
            const document = {getElementById: id => element(page.getElementById(id)), createElement: name => element(page.createElement(name)),
                querySelectorAll: selector => { const all = []; const found = page.select(selector);
                    for (let i = 0; i < found.size(); i++) all.push(element(found.get(i))); return all; }};
            function settled(value) {
                return {then: next => { const result = next(value); return result && result.then ? result : settled(result); }};
            }
            function fetch(url, init) {
                init = init || {};
                const text = String(answer(url, init.method || 'GET', JSON.stringify(init.headers || {}), init.body || null));
                return settled({json: () => JSON.parse(text)});
            }
            """;

    /**
     * Builds and stores one document: its content is the value's UTF-8 bytes, it carries the
     * single index value, and the returned file id is what found() yields for it.
     */
    public static long addDocument(DocumentClass documentClass, Long indexId, String value) throws Exception {
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClass.getId());
        // A slash becomes a dash in the file name, so "FV/9" is stored as "FV-9.txt"; the links
        // test expects exactly that name.
        definition.setFileName(value.replace('/', '-') + ".txt");
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        definition.setIndexes(Map.of(indexId, value));
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    /**
     * Maps alDocuments to file ids in list order, so the equality checks also check sort order. A
     * missing attribute makes this throw a NullPointerException, which is why the no-class test
     * reads the attribute directly.
     */
    private static List<Long> found(WorkScreensTest.Performed performed) {
        return ((List<?>) performed.request().getAttribute("alDocuments")).stream()
                .map(document -> ((ExtendedDocumentData) document).getLFileId()).collect(Collectors.toList());
    }

    /** Found by its index value and version range, printed as one PDF, then deleted, the other document of the class kept. */
    @Test
    void documentFoundByIndexValuePrintedAndDeleted(Tomcat tomcat) throws Exception {
        // The nanoTime suffix gives each run a class of its own, so only this test's two documents
        // can match.
        DocumentClass invoices = ArchiveFixture.documentClass("search" + System.nanoTime());
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        long first = addDocument(invoices, number, "FV/1");
        long second = addDocument(invoices, number, "FV/2");

        // lines[0] names the class by DocClassId, and lines[1] addresses the index by its id,
        // shown as a column, with the value FV/1. Version 1 to 1 and author admin narrow the
        // search further.
        WorkScreensTest.Performed search = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", "source", "search",
                "lines[0].varName", "DocClassId", "lines[0].varValue", invoices.getId().toString(),
                "lines[1].varID", number.toString(), "lines[1].varName", number.toString(), "lines[1].varShow", "on",
                "lines[1].varType", "string", "lines[1].varValue", "FV/1", "author", "admin", "versionFrom", "1", "versionTo", "1");
        search.forwardPage("showSearchDocClassesResult");
        assertEquals(List.of(first), found(search));
        // A single hit is expected to set the page size to "1"; the admin may delete, and the
        // owner appears as the first extra column.
        assertEquals("1", search.request().getAttribute("iMaxPageSize"));
        assertEquals("TRUE", search.request().getAttribute("canDelete"));
        assertEquals("owner", ((String[]) ((Object[]) search.request().getAttribute("additionalCols"))[0])[0], "the owner searched as a column");

        // This overload runs in the search's session, so the print covers the one document found:
        // one text file, one PDF page.
        WorkScreensTest.Performed printed = WorkScreensTest.perform(tomcat, search.request().getSession(), "/PrintSearchedDocuments.do", "admin");
        assertEquals("application/pdf", printed.response().getContentType());
        assertEquals(1, new PdfReader(printed.response().getContentAsByteArray()).getNumberOfPages());

        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, search.request().getSession(), "/DeleteSearchedDocuments.do", "admin");
        deleted.forwardPage("showSearchDocClassesResult");
        // Exactly one document is deleted; below, the file store still holds the second document
        // of the class.
        assertEquals("1", deleted.request().getAttribute("DocDeletedCnt"));
        assertEquals(List.of(), found(deleted));
        // The FileService bean comes from the Spring context, so the check reads the store
        // directly rather than the screen.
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
        // These base fields carry no index value, so both documents of the class match and only
        // the sort and author differ between searches.
        String[] lines = {"source", "search", "lines[0].varName", "DocClassId", "lines[0].varValue", invoices.getId().toString(),
                "lines[1].varID", number.toString(), "lines[1].varName", number.toString(), "lines[1].varShow", "on", "lines[1].varType", "string"};

        // With sort column 1 (the Invoice column), order "1" lists B/1 before A/1 (descending) and
        // order "2" lists A/1 before B/1.
        WorkScreensTest.Performed sorted = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin",
                concat(lines, SORT, "1", ORDER, "1"));
        assertEquals(List.of(second, first), found(sorted));
        sorted = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", concat(lines, SORT, "1", ORDER, "2"));
        assertEquals(List.of(first, second), found(sorted));

        // An author who owns neither document leaves the list empty, not absent.
        WorkScreensTest.Performed other = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", concat(lines, "author", "nobody"));
        assertEquals(List.of(), found(other));
    }

    /** A form whose first line is not the class finds nothing and forwards nowhere; no login goes to the login page. */
    @Test
    void searchWithoutClassOrLoginRefused(Tomcat tomcat) throws Exception {
        // The first line is named "Invoice" instead of DocClassId; the list attribute stays null,
        // which found() could not read.
        WorkScreensTest.Performed noClass = WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", "source", "search",
                "lines[0].varName", "Invoice", "lines[0].varValue", "1");
        assertNull(noClass.request().getAttribute("alDocuments"));
        // With no user at all, the test only checks that some redirect was issued.
        WorkScreensTest.Performed noLogin = WorkScreensTest.perform(tomcat, "/DeleteSearchedDocuments.do", null);
        assertNotNull(noLogin.response().getRedirectedUrl());
    }

    /**
     * The search pages render through web.xml's mappings: a class's search form (ShowIndexesForArchiveSearch.do,
     * its id handed on), its results page and a document set's results page, each forwarded to its JSP.
     */
    @Test
    void searchPagesOpen(Tomcat tomcat) throws Exception {
        // The host's first child is taken as the webapp context.
        Context context = (Context) tomcat.getHost().findChildren()[0];
        assertEquals("webapp", context.findServletMapping("/ShowIndexesForArchiveSearch.do"));
        // Class id 7 need not exist; the form only has to echo it into the hidden
        // lines[0].varValue field.
        MockHttpServletRequest form = DispatcherCall.page(tomcat, "/ShowIndexesForArchiveSearch.do", "?docclassId=7");
        assertTrue(DispatcherCall.call(tomcat, "webapp", form, "admin").getContentAsString()
                .contains("id=\"documentClassId\" name=\"lines[0].varValue\" value=\"7\""));
        assertTrue(DispatcherCall.call(tomcat, "webapp", DispatcherCall.page(tomcat, "/documents", "/classes/7/search/result.do"), "admin")
                .getContentAsString().contains("id=\"documents\""));
        assertTrue(DispatcherCall.call(tomcat, "webapp", DispatcherCall.page(tomcat, "/documents", "/links/3/search/result.do"), "admin")
                .getContentAsString().contains("id=\"documents\""));
    }

    /**
     * The search pages as a browser runs their scripts (see run): the class's form, its integer index filled and posted as
     * the form holds it, finds that document; the class's results page and the document set's list the class's documents,
     * each a link to the document named by its index value, else by its file's name.
     */
    @Test
    void searchPagesScriptsListTheirDocuments(Tomcat tomcat) throws Exception {
        ArchiveFixture.DocumentSet set = ArchiveFixture.documentSet("pages" + System.nanoTime());
        DocumentClass orders = set.documentClass();
        Long amount = ServiceFactory.getDocumentClassService().createDocumentClassIndex(orders.getId(),
                new DocumentClassIndex("amount", IndexType.LONG)).getId();
        // One document is indexed by the set's number index and the other by the new LONG index,
        // so each page's naming rule shows on a different document.
        long numbered = addDocument(orders, set.nrId(), "FV/9");
        long priced = addDocument(orders, amount, "9100");

        // run executes the form's script, which fills #indexes. The input in the line labelled
        // "amount" is set to 9100, and every named input in #search is flattened into name/value
        // pairs, the form perform takes.
        Document form = run(tomcat, DispatcherCall.page(tomcat, "/ShowIndexesForArchiveSearch.do", "?docclassId=" + orders.getId()));
        form.select("#indexes p").stream().filter(line -> line.selectFirst("label").text().equals("amount"))
                .findFirst().orElseThrow().selectFirst("input").val("9100");
        String[] fields = form.select("#search input[name]").stream().flatMap(input -> Stream.of(input.attr("name"), input.val()))
                .toArray(String[]::new);
        assertEquals(List.of(priced), found(WorkScreensTest.perform(tomcat, "/SearchDocClasses.do", "admin", fields)));

        // The class's results page names both documents by file name. The set's page names the
        // document carrying the set's index by its value "FV/9" and falls back to "9100.txt" for
        // the other.
        Map<String, String> listed = Map.of("/documents/" + numbered + "/show.do", "FV-9.txt", "/documents/" + priced + "/show.do", "9100.txt");
        assertEquals(listed, links(run(tomcat, DispatcherCall.page(tomcat, "/documents", "/classes/" + orders.getId() + "/search/result.do"))));
        assertEquals(Map.of("/documents/" + numbered + "/show.do", "FV/9", "/documents/" + priced + "/show.do", "9100.txt"),
                links(run(tomcat, DispatcherCall.page(tomcat, "/documents", "/links/" + set.linkId() + "/search/result.do"))));
    }

    private static Map<String, String> links(Document page) {
        // The total the page shows must match its link count. toMap throws an
        // IllegalStateException if two links share an href.
        assertEquals(page.select("#documents a").size(), Integer.parseInt(page.getElementById("total").text()));
        return page.select("#documents a").stream().collect(Collectors.toMap(link -> link.attr("href"), Element::text));
    }

    /**
     * The page rendered through the webapp servlet, as its script leaves it: the script run by Rhino over the page's DOM
     * (the calls it makes, as jsoup holds the page), each fetch sent with the headers and body the script gives through
     * the CSRF filter to api-servlet in the page's session, its answer read as JSON.
     */
    private static Document run(Tomcat tomcat, MockHttpServletRequest page) throws Exception {
        // The script mutates this same Document, and that Document is what run returns.
        Document html = Jsoup.parse(DispatcherCall.call(tomcat, "webapp", page, "admin").getContentAsString());
        Filter csrf = DispatcherCall.filter(tomcat, "csrf-filter");
        // Rhino binds the context to the current thread; the finally block's exit releases it even
        // when the script throws.
        org.mozilla.javascript.Context script = org.mozilla.javascript.Context.enter();
        try {
            // ES6 is needed for the arrow functions, let, const and accessors in BROWSER.
            script.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
            Scriptable scope = script.initStandardObjects();
            // Exposes page, path and answer, the three globals the BROWSER prelude reads.
            ScriptableObject.putProperty(scope, "page", org.mozilla.javascript.Context.javaToJS(html, scope));
            ScriptableObject.putProperty(scope, "path", page.getRequestURI());
            ScriptableObject.putProperty(scope, "answer", new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context context, Scriptable scope, Scriptable self, Object[] fetch) {
                    // fetch passes url, method, headers JSON and body. substring(4) strips the
                    // first four characters, so "/api/documents" becomes path info "/documents"
                    // under servlet path "/api".
                    MockHttpServletRequest request = DispatcherCall.request(tomcat, fetch[1].toString(), "/api", fetch[0].toString().substring(4));
                    // The API call joins the rendered page's session.
                    request.setSession(page.getSession());
                    try {
                        JSON.readTree(fetch[2].toString()).fields().forEachRemaining(header -> request.addHeader(header.getKey(), header.getValue().asText()));
                        // A body only applies when the script gave a string; for a missing body,
                        // the prelude's init.body || null passes null, which fails this test.
                        if (fetch[3] instanceof CharSequence body) {
                            request.setContent(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                        // The answer goes back as JSON text, and the prelude's json() parses it.
                        return DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", request, "admin", csrf)).toString();
                    } catch (Exception e) {
                        // call cannot throw checked exceptions, so they are rethrown unchecked and
                        // fail the script run.
                        throw new IllegalStateException(e);
                    }
                }
            });
            script.evaluateString(scope, BROWSER + html.selectFirst("script").data(), page.getRequestURI(), 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return html;
    }

    /**
     * Returns a new array holding first followed by more, leaving both inputs unchanged.
     */
    private static String[] concat(String[] first, String... more) {
        String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
