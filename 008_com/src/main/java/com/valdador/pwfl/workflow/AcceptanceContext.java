/*
 * Workflow context for accepting an activity: it carries a process id, an activity id and an
 * optional action name, where null means the default action. The static methods manage one shared
 * holder named "acceptancecontext". The three-argument activate first activates the function
 * context and then the holder, and deactivate undoes both. The variant that takes an action hands
 * the new context to the base class helper instead.
 */
package com.valdador.pwfl.workflow;

import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.core.context.InContext;

import org.springframework.util.Assert;

public class AcceptanceContext extends WorkflowContext {

	public static final String NAME = "acceptancecontext";

	private final String actionName;

	private static final ContextHolder<AcceptanceContext> holder = new ContextHolder<>(NAME);

	protected AcceptanceContext(String processId, String activityId, String actionName) {
		super(processId, activityId);
		// Null is allowed for the default action, but a given name must have text, so "" or "  "
		// fail the assertion.
		if (actionName != null) {
			Assert.hasText(actionName,
					"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		}
		this.actionName = actionName;
	}

	@Override
	public String name() {
		return NAME;
	}

	public String getActionName() {
		return actionName;
	}

	public boolean isDefaultAction() {
		return this.actionName == null;
	}

	public static boolean isActive() {
		return holder.isActive();
	}

	public static AcceptanceContext current() throws ContextNotActiveException {
		return holder.current();
	}

	public static AcceptanceContext activate(String processId, String activityId, String actionName) {
		activateFunctionContext(processId, activityId);
		AcceptanceContext context = new AcceptanceContext(processId, activityId, actionName);
		holder.activate(context);
		return context;
	}
	
	public static void activate(String processId, String activityId, String actionName, InContext<AcceptanceContext> action) {
		activateWithFunctionContext(holder, new AcceptanceContext(processId, activityId, actionName), action);
	}

	public static AcceptanceContext deactivate() {
		deactivateFunctionContext();
		return holder.remove();
	}

	@Override
	public void disableLogging() {
		// Sets the flag on the context returned by current(), not on the receiver.
		current().enableLog = false;
	}

	@Override
	public void enableLogging() {
		current().enableLog = true;
	}
}
