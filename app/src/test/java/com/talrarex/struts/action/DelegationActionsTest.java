/*
 * Drives the delegation actions through a started Tomcat, the way a user posting forms would. Each
 * test creates fresh users with newUser, sends name/value pairs through perform and reads the
 * outcome from request attributes. The steps must run in order: a delegation is added first, a
 * search by its substitute then returns its id, and DeleteDelegation takes that id. The tests
 * cover the full add, find and delete cycle, deletion by a stranger versus the admin, refused
 * input, and the role kept for a single process.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The delegation screens (AddDelegation.do, SearchDelegation.do, DeleteDelegation.do) as struts-config.xml joins them.
 */
@ExtendWith(StartedTomcat.class)
class DelegationActionsTest {

    /**
     * The attribute comes back as Object, so the cast is unchecked. If the action set no list,
     * this returns null, and the callers' get(0) or stream() fails with a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static List<SubstitutionDto> delegations(Performed performed) {
        return (List<SubstitutionDto>) performed.request().getAttribute("alDelegations");
    }

    /** A user delegates to another; the delegation is found by its substitute and deleted. */
    @Test
    void aDelegationIsAddedFoundAndDeleted(Tomcat tomcat) throws Exception {
        // Fresh users on every run mean that a search by this substitute sees only the delegation
        // this test adds.
        String user = newUser();
        String substitute = newUser();
        // Parameters are passed as alternating names and values; the dates lie in the future and
        // the finish comes after the start.
        Performed added = perform(tomcat, "/AddDelegation.do", user, "processName", "*", "participantName", "*",
                "usernameId", user, "delegatedUserName", substitute, "startDate", "2030-01-01", "finishDate", "2030-01-31");
        added.forwardPage("showNewDelegations");
        // The action's message is the assertion's failure text, so a refused add reports its
        // reason.
        assertEquals("success", added.request().getAttribute("messageType"), (String) added.request().getAttribute("message"));

        // The search narrows only by substitute and leaves user and dates empty, so the one
        // delegation added above is at index 0.
        Performed found = perform(tomcat, "/SearchDelegation.do", user, "processName", "*", "participantName", "*",
                "usernameId", "", "delegatedUserName", substitute, "startDate", "", "finishDate", "");
        found.forwardPage("showSearchedDelegations");
        // The id stays a Long and is compared with equals below, not ==.
        Long id = delegations(found).get(0).getId();

        Performed deleted = perform(tomcat, "/DeleteDelegation.do", user, "delegationId", id.toString());
        deleted.forwardPage("showNewDelegations");
        // Two checks follow: the list returned with the delete page, and then a fresh search,
        // which must both be empty of this id.
        assertTrue(delegations(deleted).stream().noneMatch(d -> d.getId().equals(id)));
        assertTrue(delegations(perform(tomcat, "/SearchDelegation.do", user, "processName", "*", "participantName", "*",
                "usernameId", "", "delegatedUserName", substitute, "startDate", "", "finishDate", "")).isEmpty());
    }

    /** Another user may not delete a user's delegation; an administrator may. */
    @Test
    void anotherUsersDelegationIsLeftAlone(Tomcat tomcat) throws Exception {
        String user = newUser();
        String substitute = newUser();
        perform(tomcat, "/AddDelegation.do", user, "processName", "*", "participantName", "*", "usernameId", user,
                "delegatedUserName", substitute, "startDate", "2030-01-01", "finishDate", "2030-01-31");
        // One array serves all three searches, since perform's varargs accepts a String[].
        String[] search = { "processName", "*", "participantName", "*", "usernameId", "", "delegatedUserName", substitute,
                "startDate", "", "finishDate", "" };
        String id = delegations(perform(tomcat, "/SearchDelegation.do", user, search)).get(0).getId().toString();

        // A different fresh user's delete is answered by a redirect to /Login.do, and the next
        // line shows the delegation still there.
        assertEquals("/Login.do", perform(tomcat, "/DeleteDelegation.do", newUser(), "delegationId", id).response().getRedirectedUrl());
        assertEquals(1, delegations(perform(tomcat, "/SearchDelegation.do", user, search)).size());
        // The same id deleted as admin goes through, and the search afterwards finds nothing.
        perform(tomcat, "/DeleteDelegation.do", "admin", "delegationId", id).forwardPage("showNewDelegations");
        assertTrue(delegations(perform(tomcat, "/SearchDelegation.do", user, search)).isEmpty());
    }

    /** A user cannot be his own substitute, and a delegation may not end before it starts. */
    @Test
    void aWrongDelegationIsRefused(Tomcat tomcat) throws Exception {
        String user = newUser();
        // No dates are given; the test expects the same-user message even so.
        Performed same = perform(tomcat, "/AddDelegation.do", user, "processName", "*", "participantName", "*",
                "usernameId", user, "delegatedUserName", user);
        assertEquals(MessageHelper.getMessage("substitution.theSame"), same.request().getAttribute("message"));
        // The start falls one month after the finish.
        Performed backwards = perform(tomcat, "/AddDelegation.do", user, "processName", "*", "participantName", "*",
                "usernameId", user, "delegatedUserName", newUser(), "startDate", "2030-02-01", "finishDate", "2030-01-01");
        assertEquals(MessageHelper.getMessage("substitution.finish.date.erlier.than.start"), backwards.request().getAttribute("message"));
    }

    /** A delegation of one process's role keeps the role the package declares for that process. */
    @Test
    void aDelegationOfARoleKeepsIt(Tomcat tomcat) throws Exception {
        // The order package is opened and its roles synced before the add, so the process "order"
        // and participant "clerk" below have a role to resolve.
        OrderProcess.openPackage();
        ServiceFactory.getRoleService().syncRolesWithPackage("form_test");
        String user = newUser();
        String substitute = newUser();
        Performed added = perform(tomcat, "/AddDelegation.do", user, "processName", "order", "participantName", "clerk",
                "usernameId", user, "delegatedUserName", substitute, "startDate", "2030-01-01", "finishDate", "2030-01-31");
        assertEquals("success", added.request().getAttribute("messageType"), (String) added.request().getAttribute("message"));

        SubstitutionDto found = delegations(perform(tomcat, "/SearchDelegation.do", user, "processName", "*", "participantName",
                "*", "usernameId", "", "delegatedUserName", substitute, "startDate", "", "finishDate", "")).get(0);
        // The stored role name equals the participant name sent.
        assertEquals("clerk", found.getRoleName());
    }
}
