/*
 * Drives the Struts actions for work on a process's activities through WorkScreensTest.perform,
 * which runs an action path as a given user and returns the request and response as a Performed.
 * Processes of the order package are started for the user clerk, who is saved once before all
 * tests. Most tests check attributes the action left on the request, such as valdadorForm, message
 * and activityDefId, and the activity's engine state. The tests also cover creating a process with
 * and without the right, previewing forms of an unloaded package, deleting comments, refusing
 * other users and claimed activities, and the administration's pages.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.talrarex.database.workflow.processes.ProcessVariable;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.Authorization;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The work on an activity through the ActionServlet as struts-config.xml joins it: opening it,
 * saving its form, accepting it and its history, as the user it is assigned to (from behind
 * ActiveSessionFilter, which keeps users away while no licence is loaded).
 */
@ExtendWith(StartedTomcat.class)
class ActivityActionsTest {

    /** The user the order process's first activity is assigned to. */
    private static final String CLERK = "clerk";

    /**
     * Runs once for the class; the query keeps clerk from being saved a second time when the user
     * already exists.
     */
    @BeforeAll
    static void users(Tomcat tomcat) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", CLERK).list().isEmpty()) {
                session.save(new User(CLERK, "secret"));
            }
        });
    }

    @Test
    void activityIsOpenedSavedAndAccepted(Tomcat tomcat) throws Exception {
        // Each test starts its own process, so activity states don't carry over between tests.
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity enter = process.getActivities().get(0);

        // Opening takes the process as processKey, while saving and accepting take processId.
        Performed opened = perform(tomcat, "/ProcesActivity.do", CLERK, "processKey", process.key(), "activityId", enter.key());
        // If no form is set, the message the action left explains why and becomes the failure
        // text.
        assertNotNull(opened.request().getAttribute("valdadorForm"), String.valueOf(opened.request().getAttribute("message")));
        opened.forwardPage("task");
        // Backslashes are stripped first, so the link is found whether or not the form's JSON
        // escapes its slashes.
        assertTrue(String.valueOf(opened.request().getAttribute("valdadorForm")).replace("\\", "")
                .contains("\"href\":\"api/form/comments/exportToPdf\""), "the comments' PDF button links to their export");
        assertEquals("enter", opened.request().getAttribute("activityDefId"));
        // Opening the activity started it.
        assertEquals("open.running", enter.state());

        // The form's lines pair a variable id with a value; 12 reaches the process context as a
        // number and is read as a long.
        Performed saved = perform(tomcat, "/SaveActivityForm.do", CLERK, "processId", process.key(), "activityId", enter.key(),
                "lines[0].varID", "amount", "lines[0].varValue", "12");
        assertNotNull(saved.request().getAttribute("valdadorForm"));
        assertEquals(12L, ((Number) process.process_context().get("amount")).longValue());

        Performed accepted = perform(tomcat, "/AcceptActivity.do", CLERK, "processId", process.key(), "activityId", enter.key(),
                "lines[0].varID", "amount", "lines[0].varValue", "15");
        // Accepting with 15 saves the value and completes the activity; the request then points at
        // the next activity, done, which is also clerk's.
        assertEquals("closed.completed", enter.state());
        assertEquals(15L, ((Number) process.process_context().get("amount")).longValue());
        WfActivity done = process.getActivities().get(1);
        assertEquals(done.key(), accepted.request().getAttribute("activityId"), "the clerk goes on to the next activity of his");
        assertNotNull(accepted.request().getAttribute("valdadorForm"), String.valueOf(accepted.request().getAttribute("message")));
        assertEquals("done", accepted.request().getAttribute("activityDefId"));
        accepted.forwardPage("task");

        // The history action spells the process parameter ProcessId, with a capital P.
        Performed history = perform(tomcat, "/ShowDetailHistory.do", CLERK, "ProcessId", process.key(), "histActivityId", enter.key());
        assertNotNull(history.request().getAttribute("activityHistory"));
        history.forwardPage("taskhistory");
    }

    /**
     * A process is created by a user with the right to create processes of its definition, who is
     * sent on to its first activity; one without the right is refused.
     */
    @Test
    void processIsCreatedWithTheRight(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        // Without the right, no redirect is made and the action forwards to failure.
        Performed refused = perform(tomcat, "/CreateProcess.do", CLERK, "processId", "order-none");
        assertNull(refused.response().getRedirectedUrl());
        refused.forwardPage("failure");

        // The right's name ends in the process definition's id.
        Authorization.addRight("System.Workflow.Processes.Create.order", CLERK, false);
        Performed created = perform(tomcat, "/CreateProcess.do", CLERK, "processId", "order");
        String redirect = created.response().getRedirectedUrl();
        assertTrue(redirect.startsWith("/ProcesActivity.do?activityId="), redirect);
        // Takes the activityId value out of the redirect; from
        // /ProcesActivity.do?activityId=a1&x=2 the pattern keeps a1.
        WfActivity enter = SharkEngineManager.getInstance().findActivity(redirect.replaceAll(".*activityId=([^&]*).*", "$1"));
        assertEquals("enter", enter.getDefinition().getId());
        assertEquals(CLERK, enter.container().getRequester());
    }

    /** The form of an activity of a package the designer sends, before it is loaded. */
    @Test
    void formOfAnUnloadedPackageIsPreviewed(Tomcat tomcat) throws Exception {
        // The package's XPDL travels in the request itself, so the preview works for a package
        // that isn't loaded.
        String xpdl = new String(OrderProcess.class.getResourceAsStream("/form/order.xpdl").readAllBytes(), StandardCharsets.UTF_8);
        Performed preview = perform(tomcat, "/ActivityFormPreview.do", CLERK, "xpdl", xpdl, "processDefId", "order",
                "activityDefId", "enter", "packageId", "form_test");
        preview.forwardPage("showActivityFormPreview");
        assertEquals("Order", preview.request().getAttribute("processName"));
        assertNotNull(preview.request().getAttribute("valdadorForm"));
    }

    /** A template without rows previews the activity's form as it is without a template. */
    @Test
    void formWithAnEmptyTemplateIsPreviewed(Tomcat tomcat) throws Exception {
        String xpdl = new String(OrderProcess.class.getResourceAsStream("/form/order.xpdl").readAllBytes(), StandardCharsets.UTF_8);
        // With an empty formTemplate element the form must still hold the activity's tab panel.
        Performed preview = perform(tomcat, "/ActivityFormPreview.do", CLERK, "xpdl", xpdl, "processDefId", "order",
                "activityDefId", "enter", "packageId", "form_test", "formTemplate", "<formTemplate/>");
        String form = String.valueOf(preview.request().getAttribute("valdadorForm"));
        assertTrue(form.contains("activity_tab_panel"), form);
    }

    /** A comment of a process is deleted by its author; the process's other comments stay, another user deletes none. */
    @Test
    void commentIsDeleted(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        Long[] ids = new Long[2];
        for (int i = 0; i < 2; i++) {
            Comment comment = new Comment();
            comment.setProcessId(process.key());
            comment.setUserId(CLERK);
            comment.setComment("comment " + i);
            // Each comment is created in its own Hibernate transaction, which returns the new id.
            ids[i] = TransactionWrapper.get().doInHibernateTransaction((Session session) -> ServiceFactory.getCommentService().createComment(comment));
        }
        // A fresh user from WorkScreensTest is sent to /Login.do, and the list below shows that
        // the second comment is still there.
        assertEquals("/Login.do", perform(tomcat, "/DeleteComment.do", WorkScreensTest.newUser(), "commentId", String.valueOf(ids[1]),
                "processId", process.key()).response().getRedirectedUrl());
        Performed deleted = perform(tomcat, "/DeleteComment.do", CLERK, "commentId", String.valueOf(ids[0]), "processId", process.key());
        deleted.forwardPage("showComments");
        // Only the second comment is left after clerk deletes the first.
        assertEquals(List.of(ids[1]), ((List<?>) deleted.request().getAttribute("alComments")).stream()
                .map(comment -> ((Comment) comment).getId()).collect(Collectors.toList()));
    }

    /** Another user can neither open the activity nor see its history. */
    @Test
    void activityOfAnotherUserIsRefused(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity enter = process.getActivities().get(0);
        String other = WorkScreensTest.newUser();

        Performed refused = perform(tomcat, "/ProcesActivity.do", other, "processKey", process.key(), "activityId", enter.key());
        assertNull(refused.request().getAttribute("valdadorForm"));
        // The other user gets a message instead of the form.
        assertNotNull(refused.request().getAttribute("message"));
        // The refusal leaves the activity not started.
        assertEquals("open.not_running.not_started", enter.state());
        Performed history = perform(tomcat, "/ShowDetailHistory.do", other, "ProcessId", process.key(), "histActivityId", enter.key());
        assertNull(history.request().getAttribute("activityHistory"));
        assertNotNull(history.request().getAttribute("message"));
    }

    /**
     * An activity that another user's request is taking at the same moment (its claim held) is refused
     * on the page and on the mobile page, and left as it was: not started.
     */
    @Test
    @SuppressWarnings("unchecked")
    void activityTakenByAnotherRequestIsLeftAsItWas(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity enter = process.getActivities().get(0);
        for (Class<?> action : List.of(ProcesActivityAction.class, ProcessActivityMobileAction.class)) {
            // Both actions keep their claims in a static map named lockedActivities. Reflection
            // puts the activity's key in it with another holder, as if a request at the same
            // moment had claimed it.
            Field claims = action.getDeclaredField("lockedActivities");
            claims.setAccessible(true);
            ((Map<String, String>) claims.get(null)).put(enter.key(), "other");
            // The path comes from the class name, giving /ProcesActivity.do and
            // /ProcessActivityMobile.do. Both process parameter names are sent so the one request
            // fits either action.
            try {
                // as web.xml's RequestContextListener binds a request Tomcat serves
                Performed refused = perform(tomcat, null, request -> RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request)),
                        "/" + action.getSimpleName().replace("Action", ".do"), CLERK,
                        "processKey", process.key(), "processId", process.key(), "activityId", enter.key());
                assertNull(refused.request().getAttribute("valdadorForm"));
                assertNotNull(refused.request().getAttribute("message"));
                assertEquals("open.not_running.not_started", enter.state(), action.getSimpleName());
            } finally {
                // Unbinds the request and drops the claim even when an assertion fails, so the
                // activity is free for the next action and for other tests.
                RequestContextHolder.resetRequestAttributes();
                ((Map<String, String>) claims.get(null)).remove(enter.key());
            }
        }
    }

    /** The administration's page of an activity of a process definition. */
    @Test
    @SuppressWarnings("unchecked")
    void activityOfADefinitionIsShownForEditing(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        Performed edit = perform(tomcat, "/EditActivity.do", "admin", "procTypeId", "order", "activityId", "enter");
        edit.forwardPage("showDetailActivityEdit");
        // The edit page carries the definition's activity with its name.
        assertEquals("Enter the order", ((ActivityVariable) edit.request().getAttribute("activity")).getSName());

        Performed variables = perform(tomcat, "/ProcessVariables.do", "admin", "procTypeId", "order", "processPackageId", "form_test");
        variables.forwardPage("processVariables");
        assertEquals("amount", ((List<ProcessVariable>) variables.request().getAttribute("processVariables")).get(0).getId());
        // The same request made as clerk leaves no variables on the request.
        assertNull(perform(tomcat, "/ProcessVariables.do", CLERK, "procTypeId", "order", "processPackageId", "form_test")
                .request().getAttribute("processVariables"), "for administrators only");
    }
}
