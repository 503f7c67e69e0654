/*
 * Drives the user search view Struts actions end to end through the started Tomcat.
 * WorkScreensTest.perform serves each .do path in a session under a chosen user, and newUser gives
 * each test fresh users, so no test sees another's shares. Each test seeds rows directly, through
 * DBManagement, a Hibernate session or a Spring service, and then calls actions. It checks the
 * request attributes an action left, the database afterwards, or the rendered HTML. publicViews is
 * the shared probe for which views one user is offered; the visibility checks look for a view
 * object built from its id alone.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.ReportVariableTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.UserViewData;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayFormat;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayType;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.distinction.domain.Comparator;
import com.valdador.pwfl.distinction.domain.Condition;
import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A user's search view through the Struts actions: renamed, shared with another user, who then
 * finds it among the public views while a third user does not, and made private again; made
 * public without shares, it is seen by everyone; shared with a group, by its members; its shares and
 * distinctions are shown.
 */
@ExtendWith(StartedTomcat.class)
class UserViewsActionsTest {

    /**
     * Serves ShowUserViews.do with type "public" as the given user and returns the alUserViews
     * attribute the action leaves on the request, cast without checking its elements.
     */
    private static List<?> publicViews(Tomcat tomcat, String userName) throws Exception {
        return (List<?>) perform(tomcat, "/ShowUserViews.do", userName, "type", "public").request().getAttribute("alUserViews");
    }

    @Test
    void aViewIsRenamedSharedAndMadePrivateAgain(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String colleague = newUser();
        String stranger = newUser();
        DBManagement dbm = new DBManagement();
        // The new view starts private and owned by owner, as the later access level checks
        // confirm; its numeric id becomes a String because request parameters are strings.
        String viewId = String.valueOf(dbm.addUserSearchView(new UserSearchViewTable("orders", "", "private", "process", owner, "")));
        // Built from the id alone, as the needle for the contains checks on the public lists.
        UserSearchViewTable view = new UserSearchViewTable(Long.valueOf(viewId));

        // forwardPage also asserts that the JSP behind the showMessage forward exists in the web
        // application.
        perform(tomcat, "/ChangeUserView.do", owner, "userViewId", viewId, "userViewName", "open orders", "userViewDescr", "d")
                .forwardPage("showMessage");
        assertEquals("open orders", dbm.getUserSearchView(viewId).getViewName());
        // Before any share the private view is kept from the colleague.
        assertFalse(publicViews(tomcat, colleague).contains(view));

        // With isGroup "false", userName names one user; the action returns the view's shares in
        // alSharedUser.
        WorkScreensTest.Performed shared = perform(tomcat, "/AddUserViewsShare.do", owner, "viewId", viewId, "userName", colleague,
                "isGroup", "false");
        assertEquals(colleague, ((UserSearchViewProtectionTable) ((List<?>) shared.request().getAttribute("alSharedUser")).get(0))
                .getShareUserId());
        assertTrue(publicViews(tomcat, colleague).contains(view));
        // The stranger has no share, so sharing must not have opened the view to all users.
        assertFalse(publicViews(tomcat, stranger).contains(view), "shared with the colleague alone");

        // PublicUserViews.do switches the view's access level; here it ends at "private", after
        // which the colleague's share no longer lists it.
        perform(tomcat, "/PublicUserViews.do", owner, "viewId", viewId).forwardPage("showUserViews");
        assertEquals("private", dbm.getUserSearchView(viewId).getAccessLevel());
        assertFalse(publicViews(tomcat, colleague).contains(view));
    }

    /** Another user may neither rename a view, nor share it, nor switch it between private and public; an administrator may. */
    @Test
    void anotherUsersViewIsLeftAlone(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String other = newUser();
        DBManagement dbm = new DBManagement();
        String viewId = String.valueOf(dbm.addUserSearchView(new UserSearchViewTable("orders", "", "private", "process", owner, "")));

        // A user who is not the owner is sent to /Login.do; perform itself asserts the 302 status
        // that goes with a redirect.
        assertEquals("/Login.do", perform(tomcat, "/ChangeUserView.do", other, "userViewId", viewId, "userViewName", "mine",
                "userViewDescr", "d").response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/PublicUserViews.do", other, "viewId", viewId).response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/AddUserViewsShare.do", other, "viewId", viewId, "userName", newUser(),
                "isGroup", "false").response().getRedirectedUrl());
        // None of the refused calls left a trace: no share rows, and the name and access level are
        // unchanged.
        assertTrue(dbm.getUserSearchViewProtection(viewId).isEmpty());
        assertEquals(List.of("orders", "private"), List.of(dbm.getUserSearchView(viewId).getViewName(),
                dbm.getUserSearchView(viewId).getAccessLevel()));

        // The "admin" user passes the owner check, and the switch takes the private view to
        // public.
        perform(tomcat, "/PublicUserViews.do", "admin", "viewId", viewId).forwardPage("showUserViews");
        assertEquals("public", dbm.getUserSearchView(viewId).getAccessLevel());
    }

    /** A public view that is shared with nobody is seen by every user. */
    @Test
    void aPublicViewSharedWithNobodyIsSeenByEveryone(Tomcat tomcat) throws Exception {
        String owner = newUser();
        long viewId = new DBManagement().addUserSearchView(new UserSearchViewTable("all orders", "", "private", "process", owner, ""));
        // Only the visibility effect is checked here, so no forward is asserted.
        perform(tomcat, "/PublicUserViews.do", owner, "viewId", String.valueOf(viewId));
        // A brand-new user, with no share at all, still finds the public view.
        assertTrue(publicViews(tomcat, newUser()).contains(new UserSearchViewTable(viewId)));
    }

    /** A view shared with a group is seen by its members. */
    @Test
    void aViewSharedWithAGroupIsSeenByItsMembers(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String member = newUser();
        // The nanoTime suffix keeps the group name apart from groups made by earlier runs against
        // the same database.
        String group = "viewers" + System.nanoTime();
        ServiceFactory.getUserService().createGroup(new UserGroup(group));
        ServiceFactory.getUserService().addUserToGroup(member, group);
        long viewId = new DBManagement().addUserSearchView(new UserSearchViewTable("team orders", "", "private", "process", owner, ""));
        // With isGroup "true", userName is read as the group's name, not a user's.
        perform(tomcat, "/AddUserViewsShare.do", owner, "viewId", String.valueOf(viewId), "userName", group, "isGroup", "true");
        assertTrue(publicViews(tomcat, member).contains(new UserSearchViewTable(viewId)));
        // A fresh user outside the group does not get the view.
        assertFalse(publicViews(tomcat, newUser()).contains(new UserSearchViewTable(viewId)));
    }

    /**
     * A view's variables as a report's columns (ShowViewVariables.do) and as the view's field list
     * (GetViewVariableList.do): its active fields other than the extra ones, a process variable named as its
     * definition names it.
     */
    @Test
    void aViewsVariablesAreRead(Tomcat tomcat) throws Exception {
        // Opens the order package so that the "order" definition, named by the procDefId row
        // below, is known when variable names are resolved.
        OrderProcess.openPackage();
        String viewId = String.valueOf(new DBManagement().addUserSearchView(new UserSearchViewTable("amounts", "", "private",
                "process", newUser(), "")));
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            // Each row holds a name, a value, an active flag ("on" or null) and an extra flag.
            // Only procName and amount are active and not extra: note is active but extra, and
            // procDefId and taskName are inactive.
            String[][] fields = {{"procDefId", "order", null, "false"}, {"procName", "", "on", "false"}, {"amount", "", "on", "false"},
                    {"taskName", "", null, "false"}, {"note", "", "on", "true"}};
            for (String[] field : fields) {
                AdvanceSearchVariableTable variable = new AdvanceSearchVariableTable();
                variable.setViewid(viewId);
                variable.setName(field[0]);
                variable.setValue(field[1]);
                variable.setActive(field[2]);
                variable.setExtra(Boolean.parseBoolean(field[3]));
                // The rows are written in one transaction that ends before the actions run and
                // read them.
                session.save(variable);
            }
        });
        WorkScreensTest.Performed shown = perform(tomcat, "/ShowViewVariables.do", "admin", "viewId", viewId);
        shown.forwardPage("showViewVariables");
        List<?> variables = (List<?>) shown.request().getAttribute("alReportVariables");
        assertEquals(List.of("procName", "amount"), variables.stream().map(variable -> ((ReportVariableTable) variable).getName())
                .collect(Collectors.toList()));
        // The column is named "Amount", as the definition names the variable, not "amount" as the
        // stored row does.
        assertEquals("Amount", ((ReportVariableTable) variables.get(1)).getViewname());

        WorkScreensTest.Performed listed = perform(tomcat, "/GetViewVariableList.do", "admin", "viewId", viewId);
        listed.forwardPage("showViewVariableList");
        List<?> fields = (List<?>) listed.request().getAttribute("viewVariableList");
        // GetViewVariableList.do must apply the same filter, giving the same two fields.
        assertEquals(List.of("procName", "amount"), fields.stream().map(field -> ((VariableDistinguishTable) field).getVariableId())
                .collect(Collectors.toList()));
        assertEquals("Amount", ((VariableDistinguishTable) fields.get(1)).getVariableName());
    }

    /** A view's shares and distinctions (its conditions formatted, the comparators they use) on ProtectionUserViews.do. */
    @Test
    void aViewsProtectionsAreShown(Tomcat tomcat) throws Exception {
        String owner = newUser();
        long viewId = new DBManagement().addUserSearchView(new UserSearchViewTable("shared orders", "", "private", "process", owner, ""));
        // A single-user share (isGroup "false") for the name "colleague", which the page must show
        // in a table cell.
        new DBManagement().addUserSearchViewProtection(new UserSearchViewProtectionTable(String.valueOf(viewId), "colleague", "false"));
        // One distinction on amount with a single condition, greater than or equal to 10, which
        // the page renders as "&gt;= 10".
        SpringContext.getBean(VariableDistinguishService.class).saveDistinction(new Distinction(viewId, "amount", "Amount",
                List.of(new Condition(Comparator.GREATER_OR_EQUAL, "10")), VariableDistinguishDisplayType.NUMBER,
                VariableDistinguishDisplayFormat.NONE, "#000000", "#ffff00", null));
        String page;
        try {
            // The customisation marks the request as served, so that the JSP is written into the
            // response, and binds it for code that reads it through RequestContextHolder.
            page = perform(tomcat, null, request -> {
                WorkScreensTest.rendered(request);
                // as web.xml's RequestContextListener binds a request Tomcat serves
                RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
            }, "/ProtectionUserViews.do", owner, "viewId", String.valueOf(viewId)).response().getContentAsString();
        } finally {
            // Reset in finally, so the bound mock request does not stay on this thread for later
            // tests.
            RequestContextHolder.resetRequestAttributes();
        }
        // The HTML escapes ">=" as "&gt;=". The whole page is passed as the failure message.
        assertTrue(page.contains("<td>colleague</td>") && page.contains("<td>Amount</td><td>&gt;= 10</td>")
                && page.contains("<li>&gt;= GREATER_OR_EQUAL</li>"), page);
    }

    /** The views menu lists the user's own views under "my views"; the administration only for an administrator. */
    @Test
    void theUsersViewsAreListedInTheMenu(Tomcat tomcat) throws Exception {
        String user = newUser();
        long viewId = new DBManagement().addUserSearchView(new UserSearchViewTable("my orders", "", "private", "process", user, ""));
        WorkScreensTest.Performed menu = perform(tomcat, "/GetUserViews.do", user);
        menu.forwardPage("showUserViewCombo");
        // Flattens each item to parent, view id and name, so a view with id 42 reads
        // "myviews/myview_42/my orders".
        List<String> items = ((List<?>) menu.request().getAttribute("alUserViewItems")).stream()
                .map(item -> ((UserViewData) item).getParentId() + "/" + ((UserViewData) item).getViewId() + "/" + ((UserViewData) item).getViewName())
                .collect(Collectors.toList());
        assertTrue(items.contains("myviews/myview_" + viewId + "/my orders"), items.toString());
        // An ordinary user's menu carries no administration entries under "main/admin/".
        assertFalse(items.stream().anyMatch(item -> item.startsWith("main/admin/")), items.toString());
        // For "admin" the menu has an item whose view id is "admin".
        assertTrue(((List<?>) perform(tomcat, "/GetUserViews.do", "admin").request().getAttribute("alUserViewItems")).stream()
                .anyMatch(item -> "admin".equals(((UserViewData) item).getViewId())));
    }
}
