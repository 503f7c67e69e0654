/*
 * Runs the document-class protection endpoints through a started Tomcat and checks each change
 * both in the JSON replies and directly through Authorization.checkRight. In the main test,
 * "admin" gives a fresh group a MODIFY right with one comparison condition, reads it back and
 * counts it, then removes first the condition and then the right. Each of these steps is checked.
 * The second test shows that a clerk without the administration right gets 403.
 */
package com.valdador.pwfl.web.controller.api.workflow.archive;

import static com.valdador.pwfl.start.DispatcherCall.clerk;
import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A document class's rights through the REST API (documents/classes/{id}/protection) as the
 * administrator: given to a group with a condition, read back, the condition and the right removed.
 */
@ExtendWith(StartedTomcat.class)
class DocumentClassProtectionApiTest {

    @Test
    void rightGivenToAGroupReadBackAndRemoved(Tomcat tomcat) throws Exception {
        // The nanoTime suffix keeps the class name, and the group below, unique in a database that
        // is shared across runs.
        Long classId = ArchiveFixture.documentClass("prot" + System.nanoTime()).getId();
        // The index exists only so the condition can name it; its id goes into the request and
        // into the stored condition text read back below.
        Long indexId = ServiceFactory.getDocumentClassService().createDocumentClassIndex(classId,
                new DocumentClassIndex("Region", IndexType.STRING)).getId();
        String group = "north" + System.nanoTime();
        String protection = "/documents/classes/" + classId + "/protection";
        // Setting group to true makes resourceName a group name. The one condition compares the
        // Region index with "N", and AND joins the conditions.
        json(DispatcherCall.api(tomcat, "admin", "POST", protection, "{\"resourceName\":\"" + group + "\",\"group\":true,"
                + "\"rightLevel\":\"MODIFY\",\"canPrint\":true,\"logicalConnection\":\"AND\",\"conditions\":[{\"type\":\"COMPAREVALUES\","
                + "\"documentClassIndexId\":" + indexId + ",\"operator\":\"=\",\"value\":\"N\"}]}"));
        // A MODIFY level shows up as full right on the class's modify key, built from its id. The
        // group flag is true here as well.
        assertEquals(Authorization.FULL_RIGHT, Authorization.checkRight("System.Archive.DocClasses." + classId + ".modify", group, true, false));

        JsonNode right = json(DispatcherCall.api(tomcat, "admin", "GET", protection + "/forResource?resourceId=" + group + "&isGroup=true", null));
        assertEquals("MODIFY", right.get("rightLevel").asText());
        assertTrue(right.get("canPrint").asBoolean());
        assertEquals("AND", right.get("logicalConnection").asText());
        JsonNode condition = right.get("conditions").get(0);
        // The expected text comes from the index id, so index 42 gives "idx00042 = 'N'".
        assertEquals("idx000" + indexId + " = 'N'", condition.get("condition").asText());
        // A fresh class has only this one right, so the total is 1.
        assertEquals(1, json(DispatcherCall.api(tomcat, "admin", "GET", protection, null)).get("total").asInt());

        Long otherClass = ArchiveFixture.documentClass("other" + System.nanoTime()).getId();
        // The condition id is sent under another class's path, and a 400 is expected, so an id
        // alone does not reach another class's condition.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "DELETE", "/documents/classes/" + otherClass + "/protection/conditions/"
                + condition.get("id"), null).getStatus(), "a condition of another class");
        // The condition is removed before the right that holds it.
        json(DispatcherCall.api(tomcat, "admin", "DELETE", protection + "/conditions/" + condition.get("id"), null));
        json(DispatcherCall.api(tomcat, "admin", "DELETE", protection + "/forResource?resourceId=" + group + "&isGroup=true", null));
        right = json(DispatcherCall.api(tomcat, "admin", "GET", protection + "/forResource?resourceId=" + group + "&isGroup=true", null));
        // After removal, forResource still answers, but with a null level and no conditions.
        assertTrue(right.get("rightLevel").isNull());
        assertEquals(0, right.get("conditions").size());
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Archive.DocClasses." + classId + ".read", group, true, false));
        // Both the class's read key and the archive root are checked, so no partial right is left
        // at either level.
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Archive", group, true, false), "no partial right is left behind");
    }

    @Test
    void refusedWithoutTheAdministrationRight(Tomcat tomcat) throws Exception {
        // The class exists, so the 403 comes from the caller's rights and not from a missing id.
        Long classId = ArchiveFixture.documentClass("prot" + System.nanoTime()).getId();
        assertEquals(403, DispatcherCall.api(tomcat, clerk(), "GET",
                "/documents/classes/" + classId + "/protection", null).getStatus());
    }
}
