/*
 * Checks the archive's administration endpoints. Fixtures are built partly through ArchiveFixture
 * and the services directly, partly through the API, and then read back through the listings.
 * DispatcherCall.clerk() supplies a user without administration rights for the refusals: 403 on
 * adding an index, 401 on a document set's search indexes. addDocument() stores documents straight
 * through the document service with one index value, for the association checks. Every name
 * carries System.nanoTime(), so row 0 of a listing belongs to the fixture just made.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import static com.valdador.pwfl.start.DispatcherCall.clerk;
import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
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

/**
 * The administration of a document class's indexes and actions, of document sets and of the document
 * templates of a process definition through the REST API, as a logged-in administrator; a user without the rights is refused.
 */
@ExtendWith(StartedTomcat.class)
class DocumentClassAdministrationApiTest {

    /** An index added with its pattern is listed, renamed, and an unknown type is refused. */
    @Test
    void indexesAddedListedAndUpdated(Tomcat tomcat) throws Exception {
        // A fresh class has no indexes yet, so the index added next is row 0 of its listing.
        Long classId = ArchiveFixture.documentClass("idx" + System.nanoTime()).getId();
        String indices = "/documents/classes/" + classId + "/indices";
        json(DispatcherCall.api(tomcat, "admin", "POST", indices + "/add",
                "{\"name\":\"Invoice\",\"type\":\"string\",\"indexPatterns\":[{\"pattern\":\"-\",\"replace\":\"\",\"isRegex\":false}]}"));
        JsonNode index = json(DispatcherCall.api(tomcat, "admin", "GET", indices, null)).get("data").get(0);
        assertEquals("Invoice", index.get("name").asText());
        assertEquals("-", index.get("indexPatterns").get(0).get("pattern").asText());

        // index.get("id") is pasted in as a JSON number through its toString. The update answers
        // with the stored index, and the empty pattern list removes the "-" pattern added before.
        JsonNode updated = json(DispatcherCall.api(tomcat, "admin", "POST", indices + "/update",
                "{\"id\":" + index.get("id") + ",\"name\":\"Invoice no\",\"type\":\"string\",\"indexPatterns\":[]}"));
        assertEquals("Invoice no", updated.get("name").asText());
        assertEquals(0, updated.get("indexPatterns").size());

        // "none" is not an index type, so the add is refused with 400 rather than stored.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", indices + "/add", "{\"name\":\"x\",\"type\":\"none\"}").getStatus());
        assertEquals(403, DispatcherCall.api(tomcat, clerk(), "POST", indices + "/add",
                "{\"name\":\"y\",\"type\":\"string\"}").getStatus());
    }

    /** An AES class saved without a cipher mode takes GCM; a mode the administrator chooses is kept. */
    @Test
    void encryptedClassTakesGcmWithoutAChosenMode(Tomcat tomcat) throws Exception {
        String name = "aes" + System.nanoTime();
        // The body is built once without its closing brace or a cipherMode, so each call below can
        // end it with or without one. The directory id is borrowed from another fixture class.
        String body = "{\"name\":\"" + name + "\",\"directoryId\":" + ArchiveFixture.documentClass("d" + name).getDirectory().getId()
                + ",\"encoding\":true,\"cipherAlgorithm\":\"AES\",\"keyLength\":128,\"iconName\":\"document\",\"iconColor\":\"blue\"";
        json(DispatcherCall.api(tomcat, "admin", "POST", "/documents/classes", body + "}"));
        String path = "/documents/classes/" + ServiceFactory.getDocumentClassService().getDocumentClass(name).getId();
        assertEquals("GCM", json(DispatcherCall.api(tomcat, "admin", "GET", path, null)).get("cipherMode").get("name").asText());
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "PATCH", path, body + ",\"cipherMode\":\"ECB\"}").getStatus());
        assertEquals("ECB", json(DispatcherCall.api(tomcat, "admin", "GET", path, null)).get("cipherMode").get("name").asText());
        // Saving again without a cipherMode puts GCM back rather than keeping ECB: a missing mode
        // means the default, not "leave unchanged".
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "PATCH", path, body + "}").getStatus());
        assertEquals("GCM", json(DispatcherCall.api(tomcat, "admin", "GET", path, null)).get("cipherMode").get("name").asText());
    }

    /** An action added to a class is listed with its event and type. */
    @Test
    void actionAddedAndListed(Tomcat tomcat) throws Exception {
        Long classId = ArchiveFixture.documentClass("act" + System.nanoTime()).getId();
        String actions = "/documents/classes/" + classId + "/actions";
        // Source, type and value are each sent as an object with a "value" field, the same shape
        // the listing answers with.
        json(DispatcherCall.api(tomcat, "admin", "POST", actions, "{\"name\":\"start\",\"source\":{\"value\":\"NEW_DOCUMENT_IN_ARCHIVE\"},"
                + "\"type\":{\"value\":\"CREATE_NEW_PROCESS\"},\"value\":{\"value\":\"order\"},\"mappings\":[],"
                + "\"includeClosed\":false,\"invokeForNewVersion\":false}"));
        JsonNode action = json(DispatcherCall.api(tomcat, "admin", "GET", actions, null)).get("data").get(0);
        assertEquals("start", action.get("name").asText());
        assertEquals("CREATE_NEW_PROCESS", action.get("type").get("value").asText());
    }

    /**
     * A document set gets an index connected to a class's index; its connections and associations list them. Its search
     * indexes are given to a user with a right to the set alone.
     */
    @Test
    void documentSetIndexConnectedToAClass(Tomcat tomcat) throws Exception {
        String name = "set" + System.nanoTime();
        json(DispatcherCall.api(tomcat, "admin", "POST", "/links", "{\"name\":\"" + name + "\",\"description\":\"orders\",\"iconName\":\"document\",\"iconColor\":\"blue\"}"));
        // The new set's id is read through the link service by name, because the POST's answer is
        // not used.
        long linkId = ServiceFactory.getLinkService().getByName(name).getId();
        json(DispatcherCall.api(tomcat, "admin", "POST", "/links/" + linkId + "/index", "{\"indexName\":\"number\",\"indexType\":\"string\"}"));
        JsonNode linkIndex = json(DispatcherCall.api(tomcat, "admin", "GET", "/links/" + linkId + "/index", null)).get("data").get(0);
        assertEquals("number", linkIndex.get("indexName").asText());
        // The search indexes come back as a bare array, not a page object with "data".
        assertEquals("number", json(DispatcherCall.api(tomcat, "admin", "GET", "/links/search/" + linkId + "/indexes", null)).get(0).get("name").asText());
        assertEquals(401, DispatcherCall.api(tomcat, clerk(), "GET", "/links/search/" + linkId + "/indexes", null).getStatus(),
                "a document set the user has no right to");

        DocumentClass documentClass = ArchiveFixture.documentClass("linked" + System.nanoTime());
        // The class index is made through the service; only the connection that uses it goes
        // through the API.
        Long classIndexId = ServiceFactory.getDocumentClassService().createDocumentClassIndex(documentClass.getId(),
                new DocumentClassIndex("nr", IndexType.STRING)).getId();
        json(DispatcherCall.api(tomcat, "admin", "POST", "/links/" + linkId + "/connections", "{\"linkIndexId\":" + linkIndex.get("id")
                + ",\"documentClassId\":" + documentClass.getId() + ",\"documentClassIndexId\":" + classIndexId + "}"));

        JsonNode connection = json(DispatcherCall.api(tomcat, "admin", "GET", "/links/" + linkId + "/connections", null)).get("data").get(0);
        assertEquals("number", connection.get("linkIndexDto").get("translatedName").asText());
        assertEquals("nr", connection.get("documentClassIndexDto").get("translatedName").asText());
        JsonNode association = json(DispatcherCall.api(tomcat, "admin", "GET", "/links/" + linkId + "/associations", null)).get("data").get(0);
        assertEquals(documentClass.getName(), association.get("documentClassTranslatedName").asText());
        assertEquals("number", association.get("associatedIndexes").get(0).get("parentIndexName").asText());
    }

    /**
     * An order class is associated to an invoice class by their numbers; the association is listed for the
     * order class, and an order's document counts the invoice that holds its number. An order of two numbers lists
     * both invoices in the order asked for.
     */
    @Test
    void documentClassesAssociatedByTheirIndexes(Tomcat tomcat) throws Exception {
        DocumentClassService classes = ServiceFactory.getDocumentClassService();
        DocumentClass orders = ArchiveFixture.documentClass("orders" + System.nanoTime());
        DocumentClass invoices = ArchiveFixture.documentClass("invoices" + System.nanoTime());
        Long orderNumber = classes.createDocumentClassIndex(orders.getId(), new DocumentClassIndex("nr", IndexType.STRING)).getId();
        Long invoiceOrder = classes.createDocumentClassIndex(invoices.getId(), new DocumentClassIndex("order", IndexType.STRING)).getId();
        // The association ties the order's "nr" index to the invoice's "order" index. The ";"
        // separator lets one order value name several invoices, as the "Z/7;Z/8" order below does.
        json(DispatcherCall.api(tomcat, "admin", "POST", "/documents/classes/associations", "{\"parentClassId\":" + orders.getId()
                + ",\"separator\":\";\",\"childClassId\":" + invoices.getId() + ",\"associatedIndexes\":[{\"parentIndexId\":" + orderNumber
                + ",\"childIndexId\":" + invoiceOrder + "}],\"displayedIndexes\":[{\"indexId\":" + invoiceOrder + "}]}"));
        JsonNode association = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/classes/" + orders.getId() + "/associations", null))
                .get("data").get(0);
        assertEquals(invoices.getName(), association.get("childClassName").asText());
        assertEquals(invoiceOrder.longValue(), association.get("associatedIndexes").get(0).get("childIndexId").asLong());

        // One order Z/7 and invoices Z/7 and Z/8. Only the first invoice shares the order's
        // number, so the count below is 1.
        long order = addDocument(orders.getId(), orderNumber, "Z/7");
        long first = addDocument(invoices.getId(), invoiceOrder, "Z/7");
        long second = addDocument(invoices.getId(), invoiceOrder, "Z/8");
        JsonNode associated = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/" + order + "/associations", null));
        assertEquals(1, associated.get(0).get("documentsCount").asInt());
        // "Z/7;Z/8" splits at the ";" separator into both numbers, so this order is associated
        // with both invoices.
        long both = addDocument(orders.getId(), orderNumber, "Z/7;Z/8");
        // Sorting by fileId descending expects second before first, so it relies on the later
        // document getting the larger id.
        JsonNode listed = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/" + both + "/associations/classes/" + invoices.getId()
                + "?sortBy=fileId&sortDirection=DESC", null)).get("data");
        assertEquals(List.of(second, first), List.of(listed.get(0).get("fileId").asLong(), listed.get(1).get("fileId").asLong()));
    }

    /**
     * Adds a document of one index value. The file content is the value itself, and the file name
     * is always doc.txt. It returns the new file's id.
     */
    private static long addDocument(Long documentClassId, Long indexId, String value) {
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClassId);
        definition.setFileName("doc.txt");
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        // Map.of rejects null keys and values, so both the index id and the value must be given.
        definition.setIndexes(Map.of(indexId, value));
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    /** A template is added to a definition, listed, renamed and deleted; a missing one is not found. */
    @Test
    void documentTemplatesOfAProcessDefinition(Tomcat tomcat) throws Exception {
        // A process id unique to this run, so its template listing holds only the template made
        // here and total is 1.
        String process = "proc" + System.nanoTime();
        assertEquals(201, DispatcherCall.api(tomcat, "admin", "POST", "/templates",
                "{\"processId\":\"" + process + "\",\"templateName\":\"Letter\",\"templatePath\":\"/t/letter.docx\"}").getStatus());
        String list = "/templates?processId=" + process + "&start=0&limit=10";
        JsonNode templates = json(DispatcherCall.api(tomcat, "admin", "GET", list, null));
        assertEquals(1, templates.get("total").asInt());
        long id = templates.get("data").get(0).get("id").asLong();

        // The PATCH carries only the id, name and path; the check below shows the processId is
        // kept from the stored template.
        json(DispatcherCall.api(tomcat, "admin", "PATCH", "/templates", "{\"id\":" + id + ",\"templateName\":\"Offer\",\"templatePath\":\"/t/offer.docx\"}"));
        JsonNode renamed = json(DispatcherCall.api(tomcat, "admin", "GET", list, null)).get("data").get(0);
        assertEquals("Offer", renamed.get("templateName").asText());
        assertEquals(process, renamed.get("processId").asText());

        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/templates?docTemplateId=" + id, null).getStatus());
        // The same delete a second time answers 404, since the template is already gone.
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "DELETE", "/templates?docTemplateId=" + id, null).getStatus());
    }
}
