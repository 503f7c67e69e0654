/*
 * Gives function evaluation its own workflow context for a process and activity, managed through
 * one static ContextHolder. activate creates and registers a context, current reads it and throws
 * ContextNotActiveException when none is active, and deactivate removes it. The logging toggles
 * act on the context that is currently held, not on the instance they are called on.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.workflow.WorkflowContext;

public class FunctionContext extends WorkflowContext {

	public static final String NAME = "functioncontext";
	private static final ContextHolder<FunctionContext> holder = new ContextHolder<>(NAME);

	private FunctionContext(String processId, String activityId) {
		super(processId, activityId);
	}

	@Override
	public String name() {
		return NAME;
	}

	public static boolean isActive() {
		return holder.isActive();
	}

	public static FunctionContext current() throws ContextNotActiveException {
		return holder.current();
	}

	public static FunctionContext activate(String processId, String activityId) {
		FunctionContext context = new FunctionContext(processId, activityId);
		holder.activate(context);
		return context;
	}

	public static FunctionContext deactivate() {
		return holder.remove();
	}

	@Override
	public void disableLogging() {
		current().enableLog = false;
	}

	@Override
	public void enableLogging() {
		current().enableLog = true;
	}

}
