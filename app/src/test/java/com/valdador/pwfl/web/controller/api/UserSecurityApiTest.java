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
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.codec.binary.Base32;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Users' groups and multi-factor authentication through the REST API.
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
