package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;
import com.valdador.pwfl.administration.user.security.mfa.totp.TotpService;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.codec.binary.Base32;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Users' groups, deactivation and multi-factor authentication through the REST API.
 */
@ExtendWith(StartedTomcat.class)
class UserSecurityApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A group made, a user's group's members imported into it, the group listed among the user's; a second one of the name is refused. */
    @Test
    void userPutIntoGroupAndListed(Tomcat tomcat) throws Exception {
        String base = "gb" + System.nanoTime();
        String userName = "gu" + System.nanoTime();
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
        JsonNode again = json(DispatcherCall.api(tomcat, "admin", "POST", "/groups", body));
        assertFalse(again.get("success").asBoolean(), "a group of the same name is refused");

        JsonNode found = json(DispatcherCall.api(tomcat, "admin", "GET", "/groups/query/extended?nameQuery=" + target, null));
        long targetId = found.get("data").get(0).get("id").asLong();
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "POST",
                "/groups/users/importFromGroup?baseGroupId=" + ids[0] + "&targetGroupId=" + targetId, null).getStatus());

        JsonNode groups = json(DispatcherCall.api(tomcat, "admin", "GET", "/groups/user?userId=" + ids[1], null));
        assertEquals(2, groups.size());
        assertTrue(groups.toString().contains("\"" + target + "\""), groups.toString());
        assertEquals("false", DispatcherCall.api(tomcat, "admin", "GET", "/groups/isGroupInRedirections?group=" + target, null)
                .getContentAsString());
    }

    /**
     * A user deactivated with his tree: his open activity of the order process goes to the user named
     * for it, and its later ones are redirected there; the first administrator is not deactivated.
     */
    @Test
    void userDeactivatedAndActivitiesRedirected(Tomcat tomcat) throws Exception {
        String leaving = "du" + System.nanoTime();
        String taking = "dt" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(leaving, "secret"));
            session.save(new User(taking, "secret"));
        });
        WfActivity enter = OrderProcess.start(leaving).getActivities().get(0);
        assertEquals("1", DispatcherCall.api(tomcat, "admin", "GET", "/userdeactivation/assignments/count?userName=" + leaving, null)
                .getContentAsString());

        JsonNode order = null;
        for (JsonNode process : json(DispatcherCall.api(tomcat, "admin", "GET", "/userdeactivation/processTypes?userName=" + leaving, null))) {
            if (process.toString().contains("\"activityDefId\":\"enter\",\"assigned\":true")) {
                order = process;
            }
        }
        String role = order.get("children").get(0).get("id").asText();
        String tree = "[{\"processDefId\":\"" + order.get("processDefId").asText() + "\",\"children\":[{\"id\":\"" + role
                + "\",\"children\":[{\"activityDefId\":\"enter\",\"assignments\":[\"" + taking + "\"],\"group\":false}]}]}]";
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "POST", "/userdeactivation/deactivate",
                "{\"userName\":\"" + leaving + "\",\"processes\":" + tree + "}")).get("success").asBoolean());
        assertFalse(TransactionWrapper.get().doInHibernateTransaction(session -> (User) session.createQuery("FROM User WHERE userName = :n")
                .setParameter("n", leaving).uniqueResult()).isActive());
        assertEquals(List.of(taking), enter.getAssignments().stream().map(a -> a.assignee().resource_key()).collect(Collectors.toList()));
        List<ActivityRedirection> redirections = SpringContext.getBean(ActivityRedirectionService.class).getRedirections(leaving);
        assertEquals(1, redirections.size());
        assertEquals("enter", redirections.get(0).getActivityDefId());
        assertEquals(Set.of(taking), SpringContext.getBean(ActivityRedirectionService.class)
                .getRedirectionsSet(leaving, order.get("processDefId").asText(), "enter"));
        assertEquals(List.of(taking), OrderProcess.start(leaving).getActivities().get(0).getAssignments().stream()
                .map(a -> a.assignee().resource_key()).collect(Collectors.toList()));

        assertFalse(DispatcherCall.api(tomcat, "admin", "POST", "/userdeactivation/deactivate", "{\"userName\":\"admin\",\"processes\":[]}")
                .getContentAsString().contains("\"success\":true"), "the first administrator is not deactivated");
    }

    /**
     * An authenticator application set up: its secret prepared, a wrong code refused, the right one
     * verified, the method saved for the user, and then a code checked against the saved secret.
     */
    @Test
    void totpSetUpAndVerified(Tomcat tomcat) throws Exception {
        String userName = "mu" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        MockHttpSession session = new MockHttpSession();
        JsonNode refused = mfa(tomcat, session, userName, "/mfa/user/configure", "{\"username\":\"" + userName + "\",\"mfaMethod\":\"TOTP\"}");
        assertFalse(refused.get("success").asBoolean(), "no method is saved before its code was verified");

        String secret = mfa(tomcat, session, userName, "/mfa/totp/prepare", null).get("data").asText();
        byte[] key = new Base32().decode(TextCipher.decrypt(secret));
        assertFalse(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\"12a456\"}").get("success").asBoolean());
        String code = TotpService.code(key, System.currentTimeMillis() / 30_000);
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        assertFalse(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\"" + wrong + "\"}").get("success").asBoolean());
        assertTrue(mfa(tomcat, session, userName, "/mfa/validate", "{\"code\":\" " + code + " \"}").get("success").asBoolean());
        assertTrue(mfa(tomcat, session, userName, "/mfa/user/configure",
                "{\"username\":\"" + userName + "\",\"mfaMethod\":\"TOTP\"}").get("success").asBoolean());
        User saved = TransactionWrapper.get().doInHibernateTransaction(s -> (User) s.createQuery("FROM User WHERE userName = :n")
                .setParameter("n", userName).uniqueResult());
        assertEquals(MFAMethod.TOTP, saved.getMfaMethod());
        assertEquals(secret, saved.getMfaSecret());

        MockHttpSession login = new MockHttpSession();
        code = TotpService.code(key, System.currentTimeMillis() / 30_000);
        assertTrue(mfa(tomcat, login, userName, "/mfa/validate", "{\"code\":\"" + code + "\"}").get("success").asBoolean());
        assertEquals(Boolean.TRUE, login.getAttribute("MFA_VERIFIED"));
    }

    private static JsonNode mfa(Tomcat tomcat, MockHttpSession session, String user, String path, String body) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", path);
        request.setSession(session);
        request.addHeader("Accept", "application/json");
        if (body != null) {
            request.setContentType("application/json");
            request.setContent(body.getBytes(StandardCharsets.UTF_8));
        }
        return json(DispatcherCall.call(tomcat, "api", request, user));
    }

    private static JsonNode json(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JSON.readTree(response.getContentAsString());
    }
}
