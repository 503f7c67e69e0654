package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrarex.util.Authorization;
import com.talrarex.util.TabMenuData;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.Globals;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The work screens as struts-config.xml joins them, reached through the ActionServlet from behind
 * ActiveSessionFilter (while no licence is loaded the filter keeps users away), with a session the
 * test sets up.
 */
@ExtendWith(StartedTomcat.class)
public class WorkScreensTest {

    /** The request an action ran on, and its response. */
    record Performed(MockHttpServletRequest request, MockHttpServletResponse response) {

        /** The JSP of the forward, as struts-config.xml names it, which must stand in the web application. */
        String forwardPage(String forward) {
            String path = ((ActionMapping) request.getAttribute(org.apache.struts.Globals.MAPPING_KEY)).findForward(forward).getPath();
            assertTrue(new File("app/src/main/webapp" + path).isFile(), path);
            return path;
        }
    }

    /** Marks the request as Tomcat marks one it serves, so that the action's forward renders its JSP into the response. */
    static void rendered(MockHttpServletRequest request) {
        request.setAttribute(org.apache.catalina.Globals.DISPATCHER_TYPE_ATTR, DispatcherType.REQUEST);
    }

    /** The parameters come as name and value, one after the other. */
    static Performed perform(Tomcat tomcat, String path, String userName, String... parameters) throws Exception {
        return perform(tomcat, null, path, userName, parameters);
    }

    /** As the other form, in the session of an earlier request when one is given. */
    static Performed perform(Tomcat tomcat, HttpSession session, String path, String userName, String... parameters) throws Exception {
        return perform(tomcat, session, request -> { }, path, userName, parameters);
    }

    /** As the other forms, the request customised (its remote user, say) before it is served. */
    static Performed perform(Tomcat tomcat, HttpSession session, Consumer<MockHttpServletRequest> customisation, String path,
            String userName, String... parameters) throws Exception {
        Context context = (Context) tomcat.getHost().findChildren()[0];
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", path);
        request.setSession(session);
        request.setServletPath(path);
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        customisation.accept(request);
        if (userName != null) {
            request.getSession().setAttribute("username", userName);
            UserContext.activate(userName);
        }
        Wrapper wrapper = (Wrapper) context.findChild("action-servlet");
        Servlet servlet = wrapper.allocate();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Struts keeps its chain catalog per class loader: the web application's, as for a request
        ClassLoader testLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(context.getLoader().getClassLoader());
        try {
            servlet.service(request, response);
        } finally {
            Thread.currentThread().setContextClassLoader(testLoader);
            wrapper.deallocate(servlet);
            if (userName != null) {
                UserContext.deactivate();
            }
        }
        assertEquals(response.getRedirectedUrl() == null ? 200 : 302, response.getStatus());
        return new Performed(request, response);
    }

    public static String newUser() {
        String userName = "ws" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(userName, "secret"));
        });
        return userName;
    }

    /**
     * The work list page, rendered as Tomcat serves it, lists the user's tasks from the API path its script asks,
     * each opening its task; that path answers the user's task.
     */
    @Test
    void workListShowsTheUsersTasksFromTheApi(Tomcat tomcat) throws Exception {
        // the order's activity goes to the user "clerk", its performer
        String userName = "clerk";
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", userName).list().isEmpty()) {
                session.save(new User(userName, "secret"));
            }
        });
        WfProcess process = OrderProcess.start(userName);
        Performed workList = perform(tomcat, null, request -> request.setAttribute(Globals.DISPATCHER_TYPE_ATTR, DispatcherType.REQUEST),
                "/ShowWorkListAction.do", userName);
        assertEquals("ShowWorkListAction.do", workList.request().getAttribute("activeTab"));
        assertEquals("/WEB-INF/jsp/workList.jsp", workList.forwardPage("userActivitiesList"));
        String page = workList.response().getContentAsString();
        Matcher api = Pattern.compile("fetch\\('(/api/[^']+)'").matcher(page);
        assertTrue(api.find(), page);
        assertTrue(page.contains("/ProcesActivity.do?processKey="), page);

        JsonNode tasks = DispatcherCall.json(DispatcherCall.api(tomcat, userName, "GET", api.group(1).substring("/api".length()), null));
        boolean listed = false;
        for (JsonNode task : tasks.get("data")) {
            listed |= process.key().equals(task.get("processId").asText())
                    && process.getActivities().get(0).key().equals(task.get("activityId").asText());
        }
        assertTrue(listed, tasks.toString());
    }

    /** My views (NewViews.do, the default view "myviews") show the workflow views page. */
    @Test
    void myViewsShowTheWorkflowViews(Tomcat tomcat) throws Exception {
        String page = perform(tomcat, null, WorkScreensTest::rendered, "/NewViews.do", newUser()).response().getContentAsString();
        assertTrue(page.contains("<h1>Views</h1>"), page);
    }

    /** The user's account shows the tabs of its menu in their order. */
    @Test
    void userAccountShowsItsTabsInOrder(Tomcat tomcat) throws Exception {
        Performed account = perform(tomcat, "/ShowUserAccount.do", newUser());
        account.forwardPage("showUserAccount");
        assertEquals(List.of("viewsettings", "userinfo", "delegations", "reports", "dashboard", "favourites"),
                ((List<?>) account.request().getAttribute("tabMenuItems")).stream().map(tab -> ((TabMenuData) tab).getKey())
                        .collect(Collectors.toList()));
    }

    /** The calendar (also at the menu's /Calendar.do) opens only for a right below System.Workflow.Calendar; others go back to the start. */
    @Test
    void calendarRefusesAUserWithoutTheRight(Tomcat tomcat) throws Exception {
        String userName = newUser();
        assertEquals("/Login.do", perform(tomcat, "/NewCalendar.do", userName).response().getRedirectedUrl());
        Authorization.addRight("System.Workflow.Calendar.view", userName, false);
        Performed calendar = perform(tomcat, "/Calendar.do", userName);
        assertNull(calendar.response().getRedirectedUrl());
        calendar.forwardPage("showCalendar");
    }

    /** A document is added from disk only to the classes the user may release to the archive. */
    @Test
    void addingADocumentOffersTheClassesTheUserHasTheRightTo(Tomcat tomcat) throws Exception {
        DocumentClass allowed = ArchiveFixture.documentClass("wsa" + System.nanoTime());
        DocumentClass other = ArchiveFixture.documentClass("wso" + System.nanoTime());
        String userName = newUser();
        Authorization.addRight("System.Archive.DocClasses." + allowed.getId() + ".release.archive", userName, false);

        Performed page = perform(tomcat, "/AddingDocumentFromDisk.do", userName);
        List<Long> offered = ((List<?>) page.request().getAttribute("alDocClasses")).stream()
                .map(docClass -> ((DocumentClass) docClass).getId()).collect(Collectors.toList());
        assertTrue(offered.contains(allowed.getId()));
        assertTrue(!offered.contains(other.getId()), "no right to the other class");
        page.forwardPage("showAddingNewDocument");
    }
}
