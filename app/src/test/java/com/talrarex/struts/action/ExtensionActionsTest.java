package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.talrarex.util.extension.AjaxRespone;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The actions the client's forms call as an autoupdate's action source, through the ActionServlet
 * as struts-config.xml joins them, in the session of the activity the user opened.
 */
@ExtendWith(StartedTomcat.class)
class ExtensionActionsTest {

    private static final String CLERK = "clerk";

    @BeforeAll
    static void clerk() {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            if (session.createQuery("from User where userName = :name").setParameter("name", CLERK).list().isEmpty()) {
                session.save(new User(CLERK, "secret"));
            }
        });
    }

    /** Opens the order's first activity, which puts the process in the session, and calls the action in that session. */
    private static Performed solve(Tomcat tomcat, String... parameters) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        Performed opened = perform(tomcat, "/ProcesActivity.do", CLERK, "processKey", process.key(), "activityId",
                process.getActivities().get(0).key());
        return perform(tomcat, opened.request().getSession(), "/SolvePrzekroczenieBudzetu.do", CLERK, parameters);
    }

    /** What is left of the invoice's amount for the budget after the positions already assigned, into the first destination. */
    @Test
    void budgetOverrunGivesTheRestOfTheInvoiceToItsField(Tomcat tomcat) throws Exception {
        Performed solved = solve(tomcat, "param", "100", "param1", "30;20.5", "dest", "[pozostalo,inne]=x");
        solved.forwardPage("respone");
        AjaxRespone answer = (AjaxRespone) ((List<?>) solved.request().getAttribute("alParams")).get(0);
        assertEquals("pozostalo", answer.getName());
        assertEquals("49.50", answer.getValue());
    }

    /** Positions above the invoice's amount leave nothing; an amount that is not a number gives no answer. */
    @Test
    void overdrawnBudgetGivesZeroAndAWrongAmountNothing(Tomcat tomcat) throws Exception {
        Performed overdrawn = solve(tomcat, "param", "10", "param1", "30", "dest", "reszta");
        assertEquals("0.00", ((AjaxRespone) ((List<?>) overdrawn.request().getAttribute("alParams")).get(0)).getValue());

        Performed wrong = solve(tomcat, "param", "dziesiec", "param1", "30", "dest", "reszta");
        assertNull(wrong.request().getAttribute("alParams"));
    }
}
