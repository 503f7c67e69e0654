package com.talrarex.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.Main;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.form.field.UserList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.xpdl.elements.DataField;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A form's user list (UserList) asked for its users through the servlet that runs data choosers.
 */
class DataChooserServletTest {

    private static Tomcat tomcat;
    private static Context context;

    @BeforeAll
    static void start() throws Exception {
        tomcat = Main.start(0);
        context = (Context) tomcat.getHost().findChildren()[0];
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    void userListFindsActiveUsersByName() throws Exception {
        String userName = "dc" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            User user = new User(userName, "secret");
            user.setFirstName("Anna");
            user.setLastName("Kowalczyk" + userName);
            session.save(user);
        });

        MockHttpServletRequest formRequest = new MockHttpServletRequest();
        formRequest.getSession().setAttribute("username", "admin");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(formRequest));
        UserList userList = new UserList(null, true);
        DataField dataField = new DataField();
        dataField.setId("chosen_user");
        userList.setDefinition("chosen_user", null, null, dataField, "USERLIST");
        RequestContextHolder.resetRequestAttributes();

        StringJoiner query = new StringJoiner("&");
        query.add("className=" + encode(userList.getClassName()));
        query.add(encode(userList.getCriteria().get(0)) + "=" + encode("kowalczyk" + userName));
        for (Map.Entry<String, String> key : userList.getCustomKeys().entrySet()) {
            query.add("custom_" + encode(key.getKey()) + "=" + encode(String.valueOf(key.getValue() == null ? "" : key.getValue())));
        }
        Session session = context.getManager().createSession(null);
        session.getSession().setAttribute("username", "admin");

        URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/GetDataChooserContentServlet?" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Cookie", "JSESSIONID=" + session.getId());
        assertEquals(200, connection.getResponseCode());
        JsonNode result = new ObjectMapper().readTree(connection.getInputStream());
        assertEquals(1, result.get("total").asInt());
        assertEquals(userName, result.get("data").get(0).get("FIELD_DATA_USER_ID").asText());

        HttpURLConnection anonymous = (HttpURLConnection) url.openConnection();
        assertEquals(401, anonymous.getResponseCode());
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
