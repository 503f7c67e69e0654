/*
 * Drives the form endpoints through the running Tomcat's api-servlet on behalf of the clerk. Each
 * test starts a workflow process (mostly the order process), calls an endpoint with form-style
 * parameters, and checks the JSON or image answer together with the engine's own state of the
 * process or activity. Requests go through the two form helpers: each call gets a fresh session
 * unless the test passes one in, and the sequential test shares one session across its two calls.
 * The clerk's User row is ensured once before any test.
 */
package com.valdador.pwfl.form.web.controller;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.form.loader.ChartDataLoader;
import com.valdador.pwfl.form.util.object.ChartData;
import com.valdador.pwfl.form.util.object.ChartDataLoaderInfo;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The form controllers under /api/form, where the form pages post, from the program's start: the
 * calls go to the API's DispatcherServlet from behind ActiveSessionFilter as the logged-in clerk.
 */
@ExtendWith(StartedTomcat.class)
class FormControllersTest {

    private static final String CLERK = "clerk";

    /**
     * Runs once for the class and creates the clerk only when no User row with that name exists,
     * so repeated runs against the same database insert no duplicate.
     */
    @BeforeAll
    static void users(Tomcat tomcat) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", CLERK).list().isEmpty()) {
                session.save(new User(CLERK, "secret"));
            }
        });
    }

    /** A form's post: the parameters as the page sends them. */
    private static MockHttpServletResponse form(Tomcat tomcat, String method, String path, String... params) throws Exception {
        // A new MockHttpSession per call, so nothing put into the session carries over to the next
        // request.
        return form(tomcat, new MockHttpSession(), method, path, params);
    }

    /**
     * Builds the request under the /api servlet path, attaches the given session, adds the
     * parameters and dispatches it as the clerk.
     */
    private static MockHttpServletResponse form(Tomcat tomcat, MockHttpSession session, String method, String path,
            String... params) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, method, "/api", path);
        request.setSession(session);
        // The answers of these calls are parsed with json, except for the QR image, which is read
        // from the raw bytes.
        request.addHeader("Accept", "application/json");
        // params alternates name and value, so i steps by two. For example, processId, 5, amount,
        // 12 adds processId=5 and amount=12. An odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        // The request is handed to the servlet named api-servlet as the clerk.
        return DispatcherCall.call(tomcat, "api-servlet", request, CLERK);
    }

    /**
     * The activity's form is opened and sent to FormController's accept: the value goes into the
     * process and the activity completes.
     */
    @Test
    void formIsSentAndTheActivityCompletes(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity activity = process.getActivities().get(0);
        // The activity is opened through the API first, as the page does before posting its form.
        // Only the 200 status of that call is checked.
        assertEquals(200, DispatcherCall.api(tomcat, CLERK, "GET",
                "/activities/open?processId=" + process.key() + "&activityId=" + activity.key(), null).getStatus());

        // amount goes as the text 12, the way a form field arrives.
        JsonNode accepted = json(form(tomcat, "POST", "/form/accept", "processId", process.key(),
                "activityId", activity.key(), "amount", "12"));
        assertTrue(accepted.get("success").asBoolean(), accepted.toString());
        // The completion is checked on the engine's activity itself, not only on the success flag
        // of the answer.
        assertEquals("closed.completed", activity.state());
        // The context value is read through Number, so only its numeric value counts, and it must
        // come out as the long 12.
        assertEquals(12L, ((Number) process.process_context().get("amount")).longValue());
    }

    /**
     * A post without the field the process requires gets the form's answer (the field's error) and
     * the activity stays open; a post without the ids gets the answer that names them.
     */
    @Test
    void missingRequiredFieldGetsTheFormsAnswer(Tomcat tomcat) throws Exception {
        // Opens the request package (package form_request, process request), whose activity
        // expects a title, and starts its process with the same steps as OrderProcess.start.
        Shark.getInstance().getAdminInterface().getPackageAdministration()
                .openPackage(Path.of(getClass().getResource("/form/request.xpdl").toURI()).toString());
        SharkConnection connection = Shark.getInstance().getSharkConnection();
        connection.connect(CLERK, "", "", "");
        WfProcess process = connection.createProcess("form_request", "request");
        process.start();
        WfActivity activity = process.getActivities().get(0);

        // The title is a single space, so a field that is present but blank is what gets refused.
        JsonNode refused = json(form(tomcat, "POST", "/form/accept", "processId", process.key(),
                "activityId", activity.key(), "title", " "));
        assertFalse(refused.get("success").asBoolean());
        assertTrue(refused.get("errors").has("title"), refused.toString());
        // startsWith("open") accepts whichever open substate the engine reports.
        assertTrue(activity.state().startsWith("open"));

        // Neither processId nor activityId is sent. The first message of the answer must name
        // both, in the form ":processId activityId.".
        JsonNode withoutIds = json(form(tomcat, "POST", "/form/save", "title", "x"));
        assertFalse(withoutIds.get("success").asBoolean());
        assertTrue(withoutIds.get("messages").get(0).asText().contains(":processId activityId."), withoutIds.toString());
    }

    /** A comment is added to the process's activity and listed with it. */
    @Test
    void commentIsAddedAndListed(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        String activityId = process.getActivities().get(0).key();

        // On success, the message field of the answer carries the new comment's id, which the
        // listing below is matched against.
        JsonNode added = json(form(tomcat, "POST", "/form/comments/add", "processId", process.key(),
                "activityId", activityId, "comment", "Please hurry"));
        assertTrue(added.get("success").asBoolean(), added.toString());

        JsonNode comments = json(form(tomcat, "GET", "/form/comments/get?processId=" + process.key() + "&activityId=" + activityId));
        // listed is ORed over every entry, so the position of the comment in the list does not
        // matter. An entry counts only when both its id and its text match.
        boolean listed = false;
        for (JsonNode comment : comments) {
            listed |= comment.get("commentId").asText().equals(added.get("message").asText())
                    && comment.get("comment").asText().equals("Please hurry");
        }
        assertTrue(listed, comments.toString());
        // The same comments are listed again as admin, to show that authorId holds the author and
        // not the user who asks.
        JsonNode seenByAnother = json(DispatcherCall.api(tomcat, "admin", "GET",
                "/form/comments/get?processId=" + process.key() + "&activityId=" + activityId, null));
        // The process was started in this test and got one comment, so the first entry of admin's
        // listing is the clerk's comment.
        assertEquals(CLERK, seenByAnother.get(0).get("authorId").asText(), "the writer's id, not the viewer's");
    }

    /** The chart of the process's amount, made by the loader the form names. */
    public static class AmountChart implements ChartDataLoader {
        /**
         * Takes the process id from the loader info, reads amount from that process's context and
         * returns one series named amount with that value at index 0. A context without amount
         * makes the cast-and-unbox throw NullPointerException.
         */
        @Override
        public List<ChartData> load(ChartDataLoaderInfo info) {
            ChartData data = new ChartData();
            data.setName("amount");
            data.setData(0, ((Number) SharkEngineManager.getInstance().getProcess(info.getProcessId())
                    .process_context().get("amount")).floatValue());
            return List.of(data);
        }
    }

    /** A chart's data and a QR code image come back; a QR code is at most 1000 pixels wide. */
    @Test
    void chartDataAndQrCodeComeBack(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        // The context is set to amount 7, so the chart value is known: 7L becomes 7.0f in setData
        // and comes back as data0 = 7.0.
        process.set_process_context(Map.of("amount", 7L));
        // The loader is named by AmountChart.class.getName(), the binary name of the nested class
        // with FormControllersTest$ before AmountChart.
        JsonNode chart = json(form(tomcat, "GET", "/form/chart/load?dataLoader=" + AmountChart.class.getName()
                + "&processId=" + process.key()));
        assertEquals("amount", chart.get(0).get("name").asText(), chart.toString());
        // The value stored by setData(0, ...) appears in the JSON as the field data0.
        assertEquals(7.0, chart.get(0).get("data0").asDouble(), chart.toString());

        // Asks for a code of the text order-42 at size 120.
        MockHttpServletResponse qr = form(tomcat, "GET", "/form/qr?token=order-42&size=120");
        assertEquals("image/png", qr.getContentType());
        // The PNG is read back with ZXing. HybridBinarizer turns the image's luminance into black
        // and white before QRCodeReader decodes the text.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                ImageIO.read(new ByteArrayInputStream(qr.getContentAsByteArray())))));
        assertEquals("order-42", new QRCodeReader().decode(bitmap).getText());
        // The requested size of 5000 is over the limit, and the image that comes back is 1000
        // pixels wide.
        MockHttpServletResponse large = form(tomcat, "GET", "/form/qr?token=order-42&size=5000");
        assertEquals(1000, ImageIO.read(new ByteArrayInputStream(large.getContentAsByteArray())).getWidth(), "a size over 1000 pixels is drawn at 1000");
    }

    /** The clerk's open activities are opened one after another, and back. */
    @Test
    void sequentialActivitiesAreOpenedOneAfterAnother(Tomcat tomcat) throws Exception {
        // Two order processes give the clerk two open activities. next from the first activity
        // must land on the second, and previous from the second must lead back to the first.
        WfProcess first = OrderProcess.start(CLERK);
        WfProcess second = OrderProcess.start(CLERK);
        String firstActivity = first.getActivities().get(0).key();
        String secondActivity = second.getActivities().get(0).key();

        // Both sequential calls share this one session, unlike the other calls in this class,
        // which each get a new one.
        MockHttpSession session = new MockHttpSession();
        // acceptanceSource=user_activities names the user's activities as the list to step
        // through.
        JsonNode next = json(form(tomcat, session, "GET", "/form/sequential/next?processId=" + first.key() + "&activityId="
                + firstActivity + "&acceptanceSource=user_activities"));
        assertTrue(next.get("exists").asBoolean(), next.toString());
        assertEquals(secondActivity, next.get("activity").get("activityId").asText());

        JsonNode previous = json(form(tomcat, session, "GET", "/form/sequential/previous?processId=" + second.key()
                + "&activityId=" + secondActivity + "&acceptanceSource=user_activities"));
        assertEquals(firstActivity, previous.get("activity").get("activityId").asText(), previous.toString());
    }

    /** The form's archive window finds the class's documents of the form's index value whose text holds the searched text, in any letter case. */
    @Test
    void archiveSearchFindsTheSearchedTextInAnyCase(Tomcat tomcat) throws Exception {
        // A new document class per run, with nanoTime in its name, so documents from earlier runs
        // are never counted.
        DocumentClass invoices = ArchiveFixture.documentClass("form" + System.nanoTime());
        // Two STRING indexes: Company is the filter value sent by the form, and Invoice holds the
        // number that is compared in the results.
        Long company = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Company", IndexType.STRING)).getId();
        Long number = ServiceFactory.getDocumentClassService().createDocumentClassIndex(invoices.getId(),
                new DocumentClassIndex("Invoice", IndexType.STRING)).getId();
        // Two ACME documents whose text is FV/17 and FV/28. Ignoring case, only FV/17 contains
        // fv/1.
        for (String invoice : List.of("FV/17", "FV/28")) {
            DocumentDefinition definition = new DocumentDefinition();
            definition.setDocumentClassId(invoices.getId());
            definition.setFileName("invoice.txt");
            definition.setUserName("admin");
            definition.setInputStream(new ByteArrayInputStream(invoice.getBytes(StandardCharsets.UTF_8)));
            // Both index values are keyed by the index ids created above.
            definition.setIndexes(Map.of(company, "ACME", number, invoice));
            ServiceFactory.getDocumentService().addDocument(definition);
        }
        // indexes[id] sends the Company value with the index id in brackets. start 0 and limit 10
        // ask for the first page.
        JsonNode found = json(form(tomcat, "GET", "/form/documents/searchInArchive", "documentClassId", invoices.getId().toString(),
                "indexes[" + company + "]", "ACME", "searchText", "fv/1", "start", "0", "limit", "10"));
        // Of the two ACME documents only FV/17 holds fv/1 in any case, so total is 1.
        assertEquals(1, found.get("total").asInt(), found.toString());
        // The index column of a result row is named idx000 followed by the index id; for example,
        // id 42 gives idx00042.
        assertEquals("FV/17", found.get("data").get(0).get("idx000" + number).asText(), found.toString());
    }
}
