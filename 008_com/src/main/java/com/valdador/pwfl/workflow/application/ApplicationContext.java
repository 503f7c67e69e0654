/*
 * Keeps an application context, keyed by a process key and an activity key, in a static
 * ContextHolder so static callers can reach it. It is paired with the function context from
 * WorkflowContext. activate sets up the function context before storing this one, and deactivate
 * tears it down before removing this one.
 */
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.core.context.InContext;
import com.valdador.pwfl.workflow.WorkflowContext;

public class ApplicationContext extends WorkflowContext {

    public static final String NAME = "applicationcontext";
    private static final ContextHolder<ApplicationContext> holder = new ContextHolder<>(NAME);

    protected ApplicationContext(String processKey, String activityKey) {
        super(processKey, activityKey);
    }

    @Override
    public String name() {
        return NAME;
    }

    public static boolean isActive() {
        return holder.isActive();
    }

    public static ApplicationContext current() throws ContextNotActiveException {
        return holder.current();
    }

    public static ApplicationContext activate(String processKey, String activityKey) {
        activateFunctionContext(processKey, activityKey);
        ApplicationContext context = new ApplicationContext(processKey, activityKey);
        holder.activate(context);
        return context;
    }

    /**
     * Rather than storing the context here, this passes the holder, a fresh context and the code
     * to the inherited helper, which handles the function context as well.
     */
    public static void activate(String processKey, String activityKey, InContext<ApplicationContext> code) {
        activateWithFunctionContext(holder, new ApplicationContext(processKey, activityKey), code);
    }

    public static ApplicationContext deactivate() {
        deactivateFunctionContext();
        return holder.remove();
    }

    /**
     * This sets the flag on the context returned by current(), which is not necessarily this
     * instance, and throws when none is active; enableLogging works the same way.
     */
    @Override
    public void disableLogging() {
        current().enableLog = false;
    }

    @Override
    public void enableLogging() {
        current().enableLog = true;
    }
}
