/*
 * Tests group management, user deactivation with hand-over of order-process activities,
 * deactivation run as a scheduled task, TOTP multi-factor setup and the redirect login, all in a
 * Tomcat the StartedTomcat extension supplies. Users and groups are saved directly in Hibernate
 * transactions under nanoTime names, then driven through DispatcherCall. The deactivation tests
 * share a helper chain: orderEntered makes the two users and starts the leaving user's order
 * process, orderProcess finds that process among his process types, and tree builds the JSON
 * handing activity "enter" to the taker. tree reads the node orderProcess returned, so they must
 * run in that order. MFA calls go through mfa, which attaches a given MockHttpSession, so what
 * prepare and validate leave in the session carries into configure.
 */
package com.valdador.pwfl.web.controller.api;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.security.TextCipher;
import com.talrarex.util.scheduledTasks.TaskExecutorService;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskInfoService;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.user.Deactivation;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;
import com.valdador.pwfl.administration.user.deactivation.DeactivateUserTask;
import com.valdador.pwfl.administration.user.security.mfa.totp.TotpService;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.userdeactivation.DeactivationDto;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.codec.binary.Base32;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Users' groups, deactivation and multi-factor authentication through the REST API.
 */
@ExtendWith(StartedTomcat.class)
class UserSecurityApiTest {

    /**
     * Used to turn the deactivation JSON into a DeactivationDto for the direct service call.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A group made, a user's group's members imported into it, the group listed among the user's; a second one of the name is refused. */
    @Test
    void userPutIntoGroupAndListed(Tomcat tomcat) throws Exception {
        String base = "gb" + System.nanoTime();
        String userName = "gu" + System.nanoTime();
        // A lambda cannot assign locals, so the transaction writes the ids here: the group's at
        // index 0, the user's at index 1, both known once saved.
        long[] ids = new long[2];
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            UserGroup group = new UserGroup(base);
            session.save(group);
            User user = new User(userName, "secret");
            user.getGroups().add(group);
            session.save(user);
            ids[0] = group.getObjectId();
            ids[1] = user.getObjectId();
        });
        String target = "gt" + System.nanoTime();
        String body = "{\"name\":\"" + target + "\",\"description\":\"clerks\"}";
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "POST", "/groups", body)).get("success").asBoolean());
        // The same body is posted a second time to check that a duplicate name is refused.
        JsonNode again = json(DispatcherCall.api(tomcat, "admin", "POST", "/groups", body));
        assertFalse(again.get("success").asBoolean(), "a group of the same name is refused");
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "POST", "/groups", "{\"name\":\"gd" + System.nanoTime() + "\"}")).get("success").asBoolean(),
                "a group without a description");

        // The target's id is taken from the first match; the nanoTime name keeps other groups out
        // of the answer.
        JsonNode found = json(DispatcherCall.api(tomcat, "admin", "GET", "/groups/query/extended?nameQuery=" + target, null));
        long targetId = found.get("data").get(0).get("id").asLong();
        // Copies the base group's members, here the one user, into the target group.
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "POST",
                "/groups/users/importFromGroup?baseGroupId=" + ids[0] + "&targetGroupId=" + targetId, null).getStatus());

        JsonNode groups = json(DispatcherCall.api(tomcat, "admin", "GET", "/groups/user?userId=" + ids[1], null));
        // The user now belongs to the base group and the target, hence exactly two groups.
        assertEquals(2, groups.size());
        assertTrue(groups.toString().contains("\"" + target + "\""), groups.toString());
        // Answered as plain text; the new target group is named in no activity redirection.
        assertEquals("false", DispatcherCall.api(tomcat, "admin", "GET", "/groups/isGroupInRedirections?group=" + target, null)
                .getContentAsString());
    }

    /**
     * A user deactivated with his tree: his open activity of the order process goes to the user named
     * for it, and its later ones are redirected there until he is activated again; one naming a user and a group hands it to both;
     * the first administrator is not deactivated.
     */
    @Test
    void userDeactivatedAndActivitiesRedirected(Tomcat tomcat) throws Exception {
        String leaving = "du" + System.nanoTime();
        String taking = "dt" + System.nanoTime();
        // The leaving user now holds one open activity of the order process.
        WfActivity enter = orderEntered(leaving, taking);
        // The count answers as plain text: the single activity just started.
        assertEquals("1", DispatcherCall.api(tomcat, "admin", "GET", "/userdeactivation/assignments/count?userName=" + leaving, null)
                .getContentAsString());

        JsonNode order = orderProcess(tomcat, leaving);
        String tree = tree(order, taking);
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "POST", "/userdeactivation/deactivate",
                "{\"userName\":\"" + leaving + "\",\"processes\":" + tree + "}")).get("success").asBoolean());
        // Read straight from Hibernate so the active flag reflects what was committed, not what
        // the API reported.
        assertFalse(TransactionWrapper.get().doInHibernateTransaction(session -> (User) session.createQuery("FROM User WHERE userName = :n")
                .setParameter("n", leaving).uniqueResult()).isActive());
        // The already open activity is reassigned to the taker alone.
        assertEquals(List.of(taking), enter.getAssignments().stream().map(a -> a.assignee().resource_key()).collect(Collectors.toList()));
        List<ActivityRedirection> redirections = SpringContext.getBean(ActivityRedirectionService.class).getRedirections(leaving);
        // A redirection rule is kept for activity "enter", which is what routes later starts to
        // the taker.
        assertEquals(1, redirections.size());
        assertEquals("enter", redirections.get(0).getActivityDefId());
        assertEquals(Set.of(taking), SpringContext.getBean(ActivityRedirectionService.class)
                .getRedirectionsSet(leaving, order.get("processDefId").asText(), "enter"));
        // A process the deactivated user starts now gets its first activity assigned to the taker.
        assertEquals(List.of(taking), OrderProcess.start(leaving).getActivities().get(0).getAssignments().stream()
                .map(a -> a.assignee().resource_key()).collect(Collectors.toList()));
        // activated as under a licence that allows him (while none is loaded, activation is refused: AdministrationActionsTest)
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            ((User) session.createQuery("FROM User WHERE userName = :n").setParameter("n", leaving).uniqueResult()).setActive(true);
        });
        // Once active again his new activity stays his, so the redirection only applies while he
        // is inactive.
        assertEquals(List.of(leaving), OrderProcess.start(leaving).getActivities().get(0).getAssignments().stream()
                .map(a -> a.assignee().resource_key()).collect(Collectors.toList()), "an activated user's tasks are his again");

        // A second leaving user, plus a user and a group both named member, the user being in the
        // group.
        String second = "dv" + System.nanoTime();
        String member = "dm" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            UserGroup group = new UserGroup(member);
            session.save(group);
            User user = new User(member, "secret");
            user.getGroups().add(group);
            session.save(user);
            session.save(new User(second, "secret"));
        });
        // Started before the deactivation, so this is an open activity to be handed on.
        WfActivity next = OrderProcess.start(second).getActivities().get(0);
        // The same tree is reused, but the service is called directly because the groups are set
        // on the Deactivation object, not in the JSON.
        Deactivation both = DeactivationDto.convertToDeactivation(
                JSON.readValue("{\"userName\":\"" + second + "\",\"processes\":" + tree + "}", DeactivationDto.class));
        both.setGroups(List.of(SpringContext.getBean(UserService.class).getGroup(member)));
        SpringContext.getBean(UserService.class).deactivateUser(both);
        // Both the named taker and the group end up assigned, in that order.
        assertEquals(List.of(taking, member), next.getAssignments().stream().map(a -> a.assignee().resource_key()).collect(Collectors.toList()));

        // Checked by the body lacking a success of true, whatever the status code is.
        assertFalse(DispatcherCall.api(tomcat, "admin", "POST", "/userdeactivation/deactivate", "{\"userName\":\"admin\",\"processes\":[]}")
                .getContentAsString().contains("\"success\":true"), "the first administrator is not deactivated");
    }

    /**
     * A deactivation asked to run as a scheduled task: answered at once with the user still active and
     * a task of the deactivation component kept; its run deactivates him and hands his activity on.
     */
    @Test
    void userDeactivatedByScheduledTask(Tomcat tomcat) throws Exception {
        String leaving = "su" + System.nanoTime();
        String taking = "st" + System.nanoTime();
        WfActivity enter = orderEntered(leaving, taking);
        String tree = tree(orderProcess(tomcat, leaving), taking);
        // With runInScheduledTask set, the call only schedules the deactivation.
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "POST", "/userdeactivation/deactivate",
                "{\"userName\":\"" + leaving + "\",\"runInScheduledTask\":true,\"processes\":" + tree + "}")).get("success").asBoolean());
        UserService users = SpringContext.getBean(UserService.class);
        // The answer comes before the task runs, so the user is still active here.
        assertTrue(users.isActive(leaving));
        // The newest task of the DeactivateUserTask class is taken by highest id, as the one this
        // call just created.
        Long id = TransactionWrapper.get().doInHibernateTransaction(session -> (Long) session
                .createQuery("SELECT id FROM ScheduledTasksTable WHERE class_name = :c ORDER BY id DESC")
                .setParameter("c", DeactivateUserTask.class.getName()).setMaxResults(1).uniqueResult());
        try {
            // planned for 23:30: taken out of the plan and run by hand, unless the plan's run has begun
            ScheduledTasksManager.getInstance().getScheduler().delete(id);
            // The executor tells whether the scheduler has already started the task.
            TaskExecutorService executor = ScheduledTasksManager.getInstance().getExecutor();
            // A manual run is skipped when the scheduled run has begun, so the task never runs
            // twice.
            if (!executor.isTaskRunning(id)) {
                SpringContext.getBean(ScheduledTaskInfoService.class).executeTaskManually(id);
            }
            // Waits up to 30 seconds for whichever run is under way to finish.
            assertTrue(executor.awaitCompletion(id, 30, TimeUnit.SECONDS));
        } finally {
            // The task record is deleted even when an assertion fails, so no planned deactivation
            // is left behind.
            SpringContext.getBean(ScheduledTaskService.class).deleteScheduledTask(id);
        }
        assertFalse(users.isActive(leaving));
        assertEquals(List.of(taking), enter.getAssignments().stream().map(a -> a.assignee().resource_key()).collect(Collectors.toList()));
    }

    /** The two users made, and the open activity of an order process the first started. */
    private static WfActivity orderEntered(String leaving, String taking) throws Exception {
        // Both users are committed before the process starts, so it can be assigned to the leaving
        // one.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(leaving, "secret"));
            session.save(new User(taking, "secret"));
        });
        // Hands back the first activity of the new process, the one the deactivation tests expect
        // to move.
        return OrderProcess.start(leaving).getActivities().get(0);
    }

    /** The order process among the user's process types, found by his open activity "enter". */
    private static JsonNode orderProcess(Tomcat tomcat, String userName) throws Exception {
        JsonNode order = null;
        // Each process type listed for the user is scanned, and the last one matching is kept;
        // null is returned when none matches.
        for (JsonNode process : json(DispatcherCall.api(tomcat, "admin", "GET", "/userdeactivation/processTypes?userName=" + userName, null))) {
            // Matched on the serialized text, so the check relies on activityDefId being followed
            // directly by assigned true.
            if (process.toString().contains("\"activityDefId\":\"enter\",\"assigned\":true")) {
                order = process;
            }
        }
        return order;
    }

    /** The deactivation tree handing the order process's activity "enter" to the user. */
    private static String tree(JsonNode order, String assignee) {
        // The process node's first child is taken as the role under which the activity sits.
        String role = order.get("children").get(0).get("id").asText();
        // Builds process, role and activity levels, assigning "enter" to the one user with group
        // false.
        return "[{\"processDefId\":\"" + order.get("processDefId").asText() + "\",\"children\":[{\"id\":\"" + role
                + "\",\"children\":[{\"activityDefId\":\"enter\",\"assignments\":[\"" + assignee + "\"],\"group\":false}]}]}]";
    }

    /**
     * An authenticator application set up: its secret prepared, a wrong code refused, the right one
     * verified, the method saved for the user; a session past the password alone neither gets the saved
     * secret's QR code nor replaces the method; then a code is checked against the saved secret.
     */
    @Test
    void totpSetUpAndVerified(Tomcat tomcat) throws Exception {
        String userName = "mu" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        MockHttpSession session = new MockHttpSession();
        // Saving TOTP before any code was verified in the session is refused.
        JsonNode refused = mfa(tomcat, session, userName, "/mfa/user/configure", "{\"username\":\"" + userName + "\",\"mfaMethod\":\"TOTP\"}");
        assertFalse(refused.get("success").asBoolean(), "no method is saved before its code was verified");

        // The prepared secret comes back encrypted; that same text is later expected as the user's
        // saved mfaSecret.
        String secret = mfa(tomcat, session, userName, "/mfa/totp/prepare", null).get("data").asText();
        // Decrypted with TextCipher and Base32-decoded into the raw key bytes the code is computed
        // from.
        byte[] key = new Base32().decode(TextCipher.decrypt(secret));
        // A code containing a letter is refused.
        assertFalse(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\"12a456\"}").get("success").asBoolean());
        // The counter counts 30-second steps since the epoch: at 90,000 ms it is 3.
        String code = TotpService.code(key, System.currentTimeMillis() / 30_000);
        // Adds one modulo a million and pads to six digits, so "999999" becomes "000000" and the
        // result never equals the right code.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        assertFalse(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\"" + wrong + "\"}").get("success").asBoolean());
        // The right code is accepted even with spaces around it.
        assertTrue(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\" " + code + " \"}").get("success").asBoolean());
        // After a verified code in this session, saving TOTP for the user succeeds.
        assertTrue(mfa(tomcat, session, userName, "/mfa/user/configure",
                "{\"username\":\"" + userName + "\",\"mfaMethod\":\"TOTP\"}").get("success").asBoolean());
        User saved = TransactionWrapper.get().doInHibernateTransaction(s -> (User) s.createQuery("FROM User WHERE userName = :n")
                .setParameter("n", userName).uniqueResult());
        assertEquals(MFAMethod.TOTP, saved.getMfaMethod());
        // The stored secret is exactly the encrypted text prepare returned.
        assertEquals(secret, saved.getMfaSecret());

        // A fresh session that has passed the password but no MFA for the saved method.
        MockHttpSession passwordOnly = new MockHttpSession();
        // Built by hand because the QR code is fetched with GET, while mfa always sends POST.
        MockHttpServletRequest qrCode = DispatcherCall.request(tomcat, "GET", "/api", "/mfa/totp/qrcode");
        qrCode.setSession(passwordOnly);
        // The saved secret's QR code is withheld from this session.
        assertEquals(403, DispatcherCall.call(tomcat, "api-servlet", qrCode, userName).getStatus());
        // A new secret is prepared in the password-only session, independent of the saved one.
        byte[] otherKey = new Base32().decode(TextCipher.decrypt(mfa(tomcat, passwordOnly, userName, "/mfa/totp/prepare", null).get("data").asText()));
        String otherCode = TotpService.code(otherKey, System.currentTimeMillis() / 30_000);
        assertTrue(mfa(tomcat, passwordOnly, userName, "/mfa/validate", "{\"code\":\"" + otherCode + "\"}").get("success").asBoolean());
        // Even with a code verified for the new secret, this session cannot replace the method
        // already saved.
        assertFalse(mfa(tomcat, passwordOnly, userName, "/mfa/user/configure",
                "{\"username\":\"" + userName + "\",\"mfaMethod\":\"TOTP\"}").get("success").asBoolean());

        MockHttpSession login = new MockHttpSession();
        // Recomputed from the saved key, since a new 30-second step may have begun since the first
        // code.
        code = TotpService.code(key, System.currentTimeMillis() / 30_000);
        assertTrue(mfa(tomcat, login, userName, "/mfa/validate", "{\"code\":\"" + code + "\"}").get("success").asBoolean());
        // A successful validation marks the session with MFA_VERIFIED set to TRUE.
        assertEquals(Boolean.TRUE, login.getAttribute("MFA_VERIFIED"));
    }

    /** A redirect login with a wrong password is refused, not redirected to its target. */
    @Test
    void redirectLoginWithAWrongPasswordIsRefused(Tomcat tomcat) throws Exception {
        // A wrong password must be answered with 403, not a redirect to the given target.
        assertEquals(403, DispatcherCall.api(tomcat, null, "GET", "/authentication/login/redirect?userName=admin&password=wrong&redirect=/Login.do",
                null).getStatus());
    }

    /**
     * POSTs to path under /api on the servlet named api-servlet as the given user, in the caller's
     * session, and parses the JSON answer.
     */
    private static JsonNode mfa(Tomcat tomcat, MockHttpSession session, String user, String path, String body) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", path);
        request.setSession(session);
        // Asks for JSON so a refusal comes back as a parseable body.
        request.addHeader("Accept", "application/json");
        // Without a body no content type is set, as for prepare.
        if (body != null) {
            request.setContentType("application/json");
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        return json(DispatcherCall.call(tomcat, "api-servlet", request, user));
    }

}
