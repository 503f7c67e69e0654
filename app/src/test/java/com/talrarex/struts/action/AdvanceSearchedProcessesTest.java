/*
 * Drives the advanced-search group actions inside a started Tomcat. searchedSession starts two
 * order processes that share a unique amount and opens the search screen to get a session. It then
 * posts a Base64-encoded search form to the API's cache endpoint under searchId s1, in that same
 * session. The tests call the Struts group actions with that searchId and the expected result
 * count in "amount". They check the processaction session attribute and each process's state or
 * first activity's state. Within the first test the order matters: suspend comes before resume,
 * and abort before delete.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The group operations on the processes an advanced search found (006_com's actions), as
 * struts-config.xml joins them, over a search form the search page cached in the session through the API.
 */
@ExtendWith(StartedTomcat.class)
class AdvanceSearchedProcessesTest {

    /** Two "order" processes of a user with an amount no other test uses, and a session whose cached search finds them by it. */
    private static HttpSession searchedSession(Tomcat tomcat, String user, List<WfProcess> processes) throws Exception {
        // The amount is nanoTime modulo one billion, so each call's search matches only its own
        // processes; for example, 12345678901234 gives 678901234.
        long amount = System.nanoTime() % 1_000_000_000L;
        // Exactly two processes are started, which is why the tests send "2" as the count the user
        // saw.
        for (int i = 0; i < 2; i++) {
            WfProcess process = OrderProcess.start(user);
            process.set_process_context(Map.of("amount", amount));
            processes.add(process);
        }
        // The form selects the order definition and filters on its amount variable, with the
        // amount written as a string value.
        String form = "{\"processVariablesSearchModel\":{\"processDefinitionId\":\"order\",\"variables\":[{\"id\":\"amount\","
                + "\"name\":\"Amount\",\"value\":{\"value\":\"" + amount + "\"}}]}}";
        // Opening the screen first yields the session that the cache call and every later action
        // share; the cached form is looked up per session, so s1 exists only in this one.
        HttpSession session = WorkScreensTest.perform(tomcat, "/AdvanceProcessSearch.do", user).request().getSession();
        // the search page caches its form through the API, in the session of the screens
        MockHttpServletRequest cache = DispatcherCall.request(tomcat, "POST", "/api", "/search/advance/form/cache?searchId=s1&overrideCache=true");
        cache.setSession(session);
        cache.setContentType("application/json");
        // The JSON form travels Base64-encoded in encodedSearchForm, with no distinctions and no
        // result actions.
        cache.setContent(("{\"encodedSearchForm\":\"" + Base64.getEncoder().encodeToString(form.getBytes(StandardCharsets.UTF_8))
                + "\",\"distinctions\":[],\"searchResultActions\":{}}").getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse cached = DispatcherCall.call(tomcat, "api-servlet", cache, user);
        // The response body becomes the failure message if caching is not answered with 200.
        assertEquals(200, cached.getStatus(), cached.getContentAsString());
        return session;
    }

    /**
     * The first activity's state stands for the process's state in the suspend and resume checks.
     */
    private static WfActivity enter(WfProcess process) {
        return process.getActivities().get(0);
    }

    @Test
    void foundProcessesAreSuspendedResumedAbortedAndDeleted(Tomcat tomcat) throws Exception {
        String user = WorkScreensTest.newUser();
        Authorization.addRight("System.Workflow.Processes.view.order", user, false);
        List<WfProcess> processes = new ArrayList<>();
        HttpSession session = searchedSession(tomcat, user, processes);

        // With searchId s1 the search page puts the number of processes found into the "amount"
        // request attribute, so 2 proves the cached form matched both processes and nothing else.
        WorkScreensTest.Performed page = WorkScreensTest.perform(tomcat, session, "/AdvanceProcessSearch.do", user, "searchId", "s1");
        assertEquals(2, page.request().getAttribute("amount"));
        page.forwardPage("advanceProcessSearch");

        // The "amount" parameter carries the count the user saw; it matches the current result of
        // 2 here, so the action succeeds.
        WorkScreensTest.perform(tomcat, session, "/SuspendAdvanceSearchedProcesses.do", user, "searchId", "s1", "amount", "2");
        assertEquals("success", session.getAttribute("processaction"));
        processes.forEach(p -> assertEquals("open.not_running.suspended", enter(p).state()));

        WorkScreensTest.perform(tomcat, session, "/ResumeAdvanceSearchedProcesses.do", user, "searchId", "s1", "amount", "2");
        processes.forEach(p -> assertEquals("open.running", enter(p).state()));

        WorkScreensTest.perform(tomcat, session, "/AbortAdvanceSearchedProcesses.do", user, "searchId", "s1", "amount", "2");
        // After abort the process state begins with "closed"; the message shows the actual state
        // if it does not.
        processes.forEach(p -> assertTrue(p.state().startsWith("closed"), p.state()));

        WorkScreensTest.perform(tomcat, session, "/DeleteAdvanceSearchedProcesses.do", user, "searchId", "s1", "amount", "2");
        assertEquals("success", session.getAttribute("processaction"));
        // Delete removes the processes from the engine, so looking them up by key returns null.
        processes.forEach(p -> assertNull(SharkEngineManager.getInstance().getProcess(p.key())));
    }

    /** An amount other than the search finds now (another window changed the set) changes nothing; so does a user without the view right. */
    @Test
    void aChangedSetOrAUserWithoutTheRightChangesNothing(Tomcat tomcat) throws Exception {
        String user = WorkScreensTest.newUser();
        Authorization.addRight("System.Workflow.Processes.view.order", user, false);
        List<WfProcess> processes = new ArrayList<>();
        HttpSession session = searchedSession(tomcat, user, processes);
        // The state before the refused calls is recorded so that each process can be checked as
        // unchanged afterwards.
        String state = enter(processes.get(0)).state();

        // A count of 3 differs from the 2 the search now finds, so the action reports "error" and
        // suspends nothing.
        WorkScreensTest.perform(tomcat, session, "/SuspendAdvanceSearchedProcesses.do", user, "searchId", "s1", "amount", "3");
        assertEquals("error", session.getAttribute("processaction"));
        processes.forEach(p -> assertEquals(state, enter(p).state()));

        // The stranger uses the same session and count but holds no view right for order, and is
        // refused in the same way.
        String stranger = WorkScreensTest.newUser();
        WorkScreensTest.perform(tomcat, session, "/SuspendAdvanceSearchedProcesses.do", stranger, "searchId", "s1", "amount", "2");
        assertEquals("error", session.getAttribute("processaction"));
        processes.forEach(p -> assertEquals(state, enter(p).state()));
    }

    /** One process's activity suspended from the result page; the process deleted only with the delete right of its definition. */
    @Test
    void oneActivityIsSuspendedAndOneProcessDeletedWithTheRight(Tomcat tomcat) throws Exception {
        String user = WorkScreensTest.newUser();
        WfProcess process = OrderProcess.start(user);

        // The single-activity suspend is addressed by process and activity keys and forwards back
        // to the search page.
        WorkScreensTest.perform(tomcat, "/SuspendActivity.do", user, "ProcessId", process.key(), "ActivityId", enter(process).key())
                .forwardPage("advanceProcessSearch");
        assertEquals("open.not_running.suspended", enter(process).state());

        // Without the delete right on the order definition the action reports "error" and the
        // engine still returns the same process.
        Performed refused = WorkScreensTest.perform(tomcat, "/DeleteProcess.do", user, "ProcessId", process.key());
        assertEquals("error", refused.request().getSession().getAttribute("processaction"));
        assertEquals(process, SharkEngineManager.getInstance().getProcess(process.key()));

        // With the delete right added for order, the same request now succeeds and the process is
        // gone.
        Authorization.addRight("System.Workflow.Processes.delete.order", user, false);
        Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteProcess.do", user, "ProcessId", process.key());
        assertEquals("success", deleted.request().getSession().getAttribute("processaction"));
        assertNull(SharkEngineManager.getInstance().getProcess(process.key()));
    }

    /**
     * The search page's form asks for a process type's search view, which, built from the order's variables, is cached in
     * the session for the search it redirects to.
     */
    @Test
    void aProcessTypesSearchViewOpensTheSearch(Tomcat tomcat) throws Exception {
        String user = WorkScreensTest.newUser();
        OrderProcess.openPackage();
        // The rendered variant is called with a null session, and the page content is taken from
        // the response.
        String page = WorkScreensTest.perform(tomcat, null, WorkScreensTest::rendered, "/SearchForm.do", user).response().getContentAsString();
        assertTrue(page.contains("action=\"/ProcessSearchView.do\"") && page.contains("name=\"processDefId\"")
                && page.contains("<option value=\"MY_ACTIVITIES\">"), page);
        WorkScreensTest.Performed opened = WorkScreensTest.perform(tomcat, "/ProcessSearchView.do", user, "processDefId", "order",
                "viewType", "MY_ACTIVITIES");
        // The search id is the text between "searchId=" and the next "&" of the redirect; for
        // example, ".../AdvanceProcessSearch.do?searchId=ab12&x=1" yields "ab12".
        String searchId = StringUtils.substringBetween(opened.response().getRedirectedUrl(), "AdvanceProcessSearch.do?searchId=", "&");
        // The cache bean is read directly with the redirect request's session, and the stored form
        // is decoded from Base64; orElseThrow fails the test if nothing was cached.
        String form = new String(Base64.getDecoder().decode(SpringContext.getBean(com.valdador.pwfl.web.support.form.cache.SearchFormCache.class)
                .getValueFromCache(opened.request().getSession(), searchId).orElseThrow().encodedSearchForm()), StandardCharsets.UTF_8);
        // The MY_ACTIVITIES view type shows up in the built form as onlyMyActivities set to true.
        assertTrue(form.contains("\"processDefinitionId\":\"order\"") && form.contains("\"id\":\"amount\"")
                && form.contains("\"onlyMyActivities\":true"), form);
    }
}
