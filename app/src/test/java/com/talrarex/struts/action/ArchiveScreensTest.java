package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talrarex.database.DBManagement;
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

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The archive's screens: a document class and an index deleted, a document of the archive added to a process,
 * as struts-config.xml joins their actions.
 */
@ExtendWith(StartedTomcat.class)
class ArchiveScreensTest {

    private static long addDocument(DocumentClass documentClass, String value) throws Exception {
        Long indexId = ServiceFactory.getDocumentClassService().createDocumentClassIndex(documentClass.getId(),
                new DocumentClassIndex("Number", IndexType.STRING)).getId();
        DocumentDefinition definition = new DocumentDefinition();
        definition.setDocumentClassId(documentClass.getId());
        definition.setFileName("scan.txt");
        definition.setUserName("admin");
        definition.setInputStream(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
        definition.setIndexes(Map.of(indexId, value));
        return ServiceFactory.getDocumentService().addDocument(definition).getId();
    }

    /** The administrator deletes a class; a user without the administration right is sent back and the class stays. */
    @Test
    void documentClassDeletedByTheAdministratorOnly(Tomcat tomcat) throws Exception {
        DocumentClass kept = ArchiveFixture.documentClass("kept" + System.nanoTime());
        WorkScreensTest.Performed refused = WorkScreensTest.perform(tomcat, "/DeleteDocClass.do", WorkScreensTest.newUser(),
                "docClassId", kept.getId().toString());
        assertEquals("/Login.do", refused.response().getRedirectedUrl());
        assertNotNull(DBManagement.getDocClass(kept.getId().toString()));

        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteDocClass.do", "admin", "docClassId", kept.getId().toString());
        deleted.forwardPage("showNewDocClasses");
        assertEquals("success", deleted.request().getAttribute("messageType"));
        assertNull(DBManagement.getDocClass(kept.getId().toString()));
    }

    /** A document of the archive is added to a process by a user who may read it, not by another. */
    @Test
    void documentAddedToAProcess(Tomcat tomcat) throws Exception {
        long file = addDocument(ArchiveFixture.documentClass("toprocess" + System.nanoTime()), "A/1");
        WfProcess process = OrderProcess.start("admin");
        String attached = "SELECT count(*) FROM pm_activity_document WHERE fileid = ?";
        JdbcTemplate jdbc = new JdbcTemplate(DataSourceFactory.getDataSource());

        WorkScreensTest.perform(tomcat, "/AddDocumentToProcess.do", WorkScreensTest.newUser(), "fileId", String.valueOf(file),
                "processId", process.key(), "activityId", process.getActivities().get(0).key());
        assertEquals(0, jdbc.queryForObject(attached, Integer.class, file));

        WorkScreensTest.Performed added = WorkScreensTest.perform(tomcat, "/AddDocumentToProcess.do", "admin", "fileId", String.valueOf(file),
                "processId", process.key(), "activityId", process.getActivities().get(0).key());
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
        DocumentProtection condition = DocumentProtection.builder().documentClass(orders).userId("north")
                .isGroup(true).conditionType("compareValues").condition("idx000" + indexId + " = 'N'").build();
        protections.createDocumentProtection(condition);

        WorkScreensTest.Performed refused = WorkScreensTest.perform(tomcat, "/DeleteIndex.do", "admin",
                "docclassId", orders.getId().toString(), "indexId", indexId);
        refused.forwardPage("showNewIndecies");
        assertEquals("error", refused.request().getAttribute("messageType"));
        assertNotNull(DBManagement.getIndex(indexId));

        protections.deleteDocumentProtection(condition.getId());
        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteIndex.do", "admin",
                "docclassId", orders.getId().toString(), "indexId", indexId);
        assertEquals("success", deleted.request().getAttribute("messageType"));
        assertNull(DBManagement.getIndex(indexId));
    }
}
