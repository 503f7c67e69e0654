/*
 * Runs the deadline check as a scheduled task named checkDeadlines. The deprecated variant ignores
 * its package id and delegates to the no-argument one, which runs Deadlines.checkDeadlines under
 * an activated admin context and logs any exception rather than rethrowing it.
 */
package com.talrarex.util.PlannedExternalTask;

import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.shark.Deadlines;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalTask {
    private Logger log = LoggerFactory.getLogger(ExternalTask.class);

    @AdvancedTask(name = "checkDeadlines", description = "checkDeadlinesDescDep", cancelable = false, translator = AdvancedTask.Translator.I18N)
    @Deprecated(since = "4.2", forRemoval = true)
    public void checkDeadline(String pckId) {

        this.checkDeadline();
    }

    @AdvancedTask(name = "checkDeadlines", description = "checkDeadlinesDesc", cancelable = false, translator = AdvancedTask.Translator.I18N)
    public void checkDeadline() {
        try {
            UserContext.activate("admin");
            log.info("Check deadline");
            Deadlines d = new Deadlines();
            d.checkDeadlines();

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            // Placed in finally so the admin context is cleared whether the check succeeds or
            // throws.
            UserContext.deactivate();
        }
    }
}
