/*
 * Runs Struts actions in-process through WorkScreensTest.perform, which takes the Tomcat, the
 * action path, the acting user and name/value parameter pairs, and returns a Performed holding the
 * mock request and response. Each test makes fresh users with newUser and unique group names, sets
 * up data through the user service, DBManagement or Authorization, calls the actions, then reads
 * request or session attributes or the database. forwardPage names the forward the action is
 * expected to pick. An action that refuses a user shows it as a redirect to /Login.do.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.CalendarShareTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.talrarex.struts.form.operationPanel.OperationPanelForm;
import com.talrarex.struts.form.operationPanel.OperationPanelParametersForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.ProcesType;
import com.talrarex.util.operationPanel.OperationPanelView;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The calendar's shares, the processes a user may start, the operation panel and a group's deletion, as struts-config.xml
 * joins their actions.
 */
@ExtendWith(StartedTomcat.class)
class PanelAndCalendarActionsTest {

    /** A user shares the calendar with a user and a group; their members see it, an unknown name is refused. */
    @Test
    void aSharedCalendarIsSeenByTheUserAndTheGroup(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String reader = newUser();
        String member = newUser();
        String group = "cal" + System.nanoTime();
        ServiceFactory.getUserService().createGroup(new UserGroup(group));
        // Only the member joins the group, so the member can see the calendar only through the
        // group's share.
        ServiceFactory.getUserService().addUserToGroup(member, group);

        perform(tomcat, "/AddUserCalendarShare.do", owner, "userName", reader, "isGroup", "false");
        // The same share again, with the flag in upper case, is caught as a duplicate, so the flag
        // is read regardless of case and no second row is made.
        Performed again = perform(tomcat, "/AddUserCalendarShare.do", owner, "userName", reader, "isGroup", "FALSE");
        assertEquals(MessageHelper.getMessage("Uzytkownik_lub_grupa_juz_jest_dodany"), again.request().getAttribute("message"));
        // A name that is neither a user nor a group is refused, and no share row is added.
        Performed unknown = perform(tomcat, "/AddUserCalendarShare.do", owner, "userName", "nobody" + System.nanoTime(), "isGroup", "true");
        assertEquals(MessageHelper.getMessage("Uzytkownik_lub_grupa_nie_istnieje"), unknown.request().getAttribute("message"));
        Performed shares = perform(tomcat, "/AddUserCalendarShare.do", owner, "userName", group, "isGroup", "true");
        shares.forwardPage("showNewUserCalendarShare");
        // Only the two accepted shares are listed, in the order they were added: the reader, then
        // the group.
        assertEquals(List.of(reader, group), ((List<?>) shares.request().getAttribute("alSharedUser")).stream()
                .map(share -> ((CalendarShareTable) share).getShareUserId()).collect(Collectors.toList()));

        // The reader sees the owner directly and the member through the group; the list is put on
        // the session by ShowCalendar.do.
        for (String user : List.of(reader, member)) {
            Performed calendar = perform(tomcat, "/ShowCalendar.do", user);
            calendar.forwardPage("showCalendar");
            assertTrue(((List<?>) calendar.request().getSession().getAttribute("userList")).contains(owner), user);
        }
        // Sharing works one way: the owner's own list does not gain the reader.
        assertTrue(!((List<?>) perform(tomcat, "/ShowCalendar.do", owner).request().getSession().getAttribute("userList")).contains(reader));
    }

    /** A deleted group takes its rights and the calendars' shares with it along; a user who is no administrator deletes none. */
    @Test
    void aDeletedGroupTakesItsRightsAndSharesAlong(Tomcat tomcat) throws Exception {
        String group = "del" + System.nanoTime();
        ServiceFactory.getUserService().createGroup(new UserGroup(group));
        Authorization.addRight("System.Archive", group, true);
        DBManagement dbm = new DBManagement();
        // The share is made by another new user and names the group as the one shared with, so
        // deleting the group must remove a row it does not own.
        dbm.addUserCalendarShare(new CalendarShareTable(newUser(), group, "true"));

        // A user who is not an administrator is sent to the login page, and the group and its full
        // right are left as they were.
        assertEquals("/Login.do", perform(tomcat, "/DeleteGroup.do", newUser(), "groupId", group).response().getRedirectedUrl());
        assertEquals(Authorization.FULL_RIGHT, Authorization.CheckRight("System.Archive", group, true));
        Performed deleted = perform(tomcat, "/DeleteGroup.do", "admin", "groupId", group);
        deleted.forwardPage("showNewGroups");
        assertEquals(MessageHelper.getMessage("Pomyslnie_usunieto_grupe"), deleted.request().getAttribute("message"));
        // After the administrator's deletion the group, its right and the shares naming it are all
        // gone.
        assertNull(ServiceFactory.getUserService().getGroup(group));
        assertEquals(Authorization.NO_RIGHT, Authorization.CheckRight("System.Archive", group, true));
        assertEquals(List.of(), dbm.GetUserSharedCalendars(group));
    }

    /** Only the processes the user has the right to create are offered to start. */
    @Test
    void processesToStartAreThoseTheUserMayCreate(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        String allowed = newUser();
        // The right's path ends with the process type id, and this is what makes order the one
        // process offered.
        Authorization.addRight("System.Workflow.Processes.create.order", allowed, false);

        Performed page = perform(tomcat, "/ViewProcessesToStart.do", allowed);
        page.forwardPage("showProcesses");
        assertEquals(List.of("order"), ((List<?>) page.request().getAttribute("alProcesses")).stream()
                .map(type -> ((ProcesType) type).getSProcTypeId()).collect(Collectors.toList()));
        // A user with no create right gets an empty list rather than no attribute.
        assertEquals(List.of(), perform(tomcat, "/ViewProcessesToStart.do", newUser()).request().getAttribute("alProcesses"));
    }

    /** A user's panel is made with its first element, which points at a document class and is then changed and deleted; the panel is named, beside a view the user saved through the search API. */
    @Test
    void anElementIsAddedToTheUsersPanelAndChanged(Tomcat tomcat) throws Exception {
        DocumentClass documentClass = ArchiveFixture.documentClass("op" + System.nanoTime());
        String userName = newUser();

        // The form is opened first only to learn the id of the user's panel, which every later
        // save needs.
        Performed form = perform(tomcat, "/GetOperationPanelParametersForm.do", userName);
        form.forwardPage("showOperationPanelParametersForm");
        String panelId = ((OperationPanelParametersForm) form.request()
                .getAttribute("operationPanelParametersForm")).getPanelId();

        // typeParameter is written as docclass|id. isCounted is sent here and left out of the
        // change below.
        Performed added = perform(tomcat, "/SaveOperationPanelParameters.do", userName, "panelId", panelId, "name", "Invoices",
                "typeParameter", "docclass|" + documentClass.getId(), "position", "1", "isCounted", "true");
        added.forwardPage("showOperationPanelTable");
        List<?> elements = (List<?>) added.request().getAttribute("alOperationPanelParams");
        OperationPanelView element = (OperationPanelView) elements.get(0);
        // The element's view name comes from the document class the id points at.
        assertEquals(List.of("Invoices", documentClass.getName(), true), List.of(element.getName(), element.getElementViewName(),
                element.getIsCounted()));

        // With source ChangePanelParameter the form is loaded from the element with that id, and
        // its type parameter comes back in the same docclass|id form.
        Performed changing = perform(tomcat, "/GetOperationPanelParametersForm.do", userName, "source", "ChangePanelParameter",
                "parameterId", element.getId().toString());
        assertEquals("docclass|" + documentClass.getId(), ((OperationPanelParametersForm)
                changing.request().getAttribute("operationPanelParametersForm")).getTypeParameter());
        // The change names the existing element id, so the list still holds one element, now
        // called Orders, instead of gaining a second.
        Performed changed = perform(tomcat, "/SaveOperationPanelParameters.do", userName, "source",
                "ChangePanelParameter", "parameterId", element.getId().toString(), "panelId", panelId, "name", "Orders",
                "typeParameter", "docclass|" + documentClass.getId(), "position", "2");
        assertEquals(List.of("Orders"), ((List<?>) changed.request().getAttribute("alOperationPanelParams")).stream()
                .map(view -> ((OperationPanelView) view).getName()).collect(Collectors.toList()));
        Performed deleted = perform(tomcat, "/DeleteOperationPanelParameter.do", userName, "parameterId", element.getId().toString());
        deleted.forwardPage("showOperationPanelTable");
        // Deleting the only element leaves the panel's list empty.
        assertTrue(((List<?>) deleted.request().getAttribute("alOperationPanelParams")).isEmpty());

        // A search view is saved through the REST API as the same user, so the view list below has
        // a row of this user's to check.
        assertEquals(200, DispatcherCall.api(tomcat, userName, "POST", "/search/view/form/save", "{\"name\":\"Saved\"}").getStatus());
        Performed saved = perform(tomcat, "/SaveOperationPanel.do", userName, "panelName", "Mine", "panelDescription", "My panel");
        // The views are filtered to this user, because the list can hold other users' rows. The
        // one row's source must equal the message for the process key.
        saved.forwardPage("showUserViewList");
        assertEquals(List.of(MessageHelper.getMessage("process")), ((List<?>) saved.request().getAttribute("alUserViews")).stream()
                .map(view -> (UserSearchViewTable) view).filter(view -> view.getUserName().equals(userName))
                .map(UserSearchViewTable::getSource).collect(Collectors.toList()));
        // The name and description sent to SaveOperationPanel.do come back on the panel form.
        OperationPanelForm panel = (OperationPanelForm) perform(tomcat, "/GetOperationPanelForm.do", userName).request()
                .getAttribute("operationPanelForm");
        assertEquals(List.of("Mine", "My panel"), List.of(panel.getPanelName(), panel.getPanelDescription()));
    }

    /** Another user may neither change nor delete an element of a user's panel, nor add one to it. */
    @Test
    void anotherUsersPanelIsLeftAlone(Tomcat tomcat) throws Exception {
        String owner = newUser();
        String other = newUser();
        // Each user's form gives that user's own panel id; the other's is used to try pulling the
        // owner's element into it.
        String panelId = ((OperationPanelParametersForm) perform(tomcat, "/GetOperationPanelParametersForm.do", owner).request()
                .getAttribute("operationPanelParametersForm")).getPanelId();
        String otherPanelId = ((OperationPanelParametersForm) perform(tomcat, "/GetOperationPanelParametersForm.do", other).request()
                .getAttribute("operationPanelParametersForm")).getPanelId();
        OperationPanelView element = (OperationPanelView) ((List<?>) perform(tomcat, "/SaveOperationPanelParameters.do", owner,
                "panelId", panelId, "name", "Invoices", "typeParameter", "docclass|1", "position", "1").request()
                .getAttribute("alOperationPanelParams")).get(0);
        String elementId = element.getId().toString();

        // Changing the owner's element is refused even when the target panel is the other user's
        // own.
        assertEquals("/Login.do", perform(tomcat, "/SaveOperationPanelParameters.do", other, "source", "ChangePanelParameter",
                "parameterId", elementId, "panelId", otherPanelId, "name", "Mine", "typeParameter", "docclass|1", "position", "1")
                .response().getRedirectedUrl());
        // Adding an element straight into the owner's panel is refused as well.
        assertEquals("/Login.do", perform(tomcat, "/SaveOperationPanelParameters.do", other, "panelId", panelId, "name", "Mine",
                "typeParameter", "docclass|1", "position", "2").response().getRedirectedUrl());
        assertEquals("/Login.do", perform(tomcat, "/DeleteOperationPanelParameter.do", other, "parameterId", elementId)
                .response().getRedirectedUrl());
        // The panel is read from the tables rather than through an action, so it shows that none
        // of the refused calls changed it.
        assertEquals(List.of("Invoices"), OperationPanelMethods.getAllOperationPanelParametersForOperationPanel(Long.valueOf(panelId))
                .stream().map(OperationPanelParametersTable::getName).collect(Collectors.toList()));
    }
}
