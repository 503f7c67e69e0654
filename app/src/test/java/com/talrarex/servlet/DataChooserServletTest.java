/*
 * Checks that the data chooser servlet answers a user list's search with the one matching user,
 * and answers 401 when the request's session holds no user name. First a user with a unique name
 * is saved in its own Hibernate transaction. Then a UserList field is defined while a request is
 * bound to the thread. That field supplies the class name, the first search criterion's parameter
 * name and the custom keys that become the servlet request's parameters. The servlet is taken from
 * the running Tomcat's first context, and its JSON answer is read for the total and the first
 * row's user id.
 */
package com.talrarex.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.form.field.UserList;

import java.util.Map;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.xpdl.elements.DataField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A form's user list (UserList) asked for its users through the servlet that runs data choosers.
 */
@ExtendWith(StartedTomcat.class)
class DataChooserServletTest {

    @Test
    void userListFindsActiveUsersByName(Tomcat tomcat) throws Exception {
        Context context = (Context) tomcat.getHost().findChildren()[0];
        // The nanoTime suffix makes the user name, and so the last name searched below, unique to
        // this run; the expected total of exactly one relies on that.
        String userName = "dc" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            User user = new User(userName, "secret");
            user.setFirstName("Anna");
            user.setLastName("Kowalczyk" + userName);
            session.save(user);
        });

        MockHttpServletRequest formRequest = new MockHttpServletRequest();
        formRequest.getSession().setAttribute("username", "admin");
        // The form field is defined while a request carrying the admin session is bound to the
        // thread, and the binding is removed right after, so the thread carries no request into
        // the servlet call.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(formRequest));
        UserList userList = new UserList(null, true);
        DataField dataField = new DataField();
        dataField.setId("chosen_user");
        userList.setDefinition("chosen_user", null, null, dataField, "USERLIST");
        RequestContextHolder.resetRequestAttributes();

        // The servlet as web.xml registers it, reached from behind ActiveSessionFilter: while no licence is
        // loaded, the filter's licence check sends every user away.
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet");
        request.setParameter("className", userList.getClassName());
        // The search text is the stored last name in lower case (Kowalczyk becomes kowalczyk), so
        // the single hit asserted below needs the match to ignore case.
        request.setParameter(userList.getCriteria().get(0), "kowalczyk" + userName);
        for (Map.Entry<String, String> key : userList.getCustomKeys().entrySet()) {
            // Each custom key is sent with a custom_ prefix, and a null value is sent as an empty
            // string.
            request.setParameter("custom_" + key.getKey(), String.valueOf(key.getValue() == null ? "" : key.getValue()));
        }
        // Without this session attribute the servlet answers 401, as the second call shows.
        request.getSession().setAttribute("username", "admin");
        Wrapper wrapper = (Wrapper) context.findChild("GetDataChooserContentServlet");
        // The instance comes from the context's own wrapper, so it is the servlet as the container
        // set it up, and it is given back to the wrapper after both calls.
        Servlet servlet = wrapper.allocate();
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        assertEquals(200, response.getStatus());
        JsonNode result = new ObjectMapper().readTree(response.getContentAsString());
        assertEquals(1, result.get("total").asInt());
        assertEquals(userName, result.get("data").get(0).get("FIELD_DATA_USER_ID").asText());

        MockHttpServletResponse anonymous = new MockHttpServletResponse();
        // A fresh request with no session and so no user name.
        servlet.service(new MockHttpServletRequest(context.getServletContext(), "GET", "/GetDataChooserContentServlet"), anonymous);
        assertEquals(401, anonymous.getStatus());
        wrapper.deallocate(servlet);
    }
}
