/*
 * Base for workflow contexts identified by a process id and an activity id, both of which must
 * have text. Instance lookups resolve related workflow data: the package id comes through the
 * "sharkProcessService" bean, and the process and activity definition ids come from Shark's admin
 * interface inside a Shark transaction. Static helpers let subclasses pair their own context
 * holder with FunctionContext, activating it first and deactivating it afterwards.
 */
package com.valdador.pwfl.workflow;

import com.valdador.pwfl.core.context.Context;
import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.InContext;
import com.valdador.pwfl.core.function.FunctionContext;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.Exceptions;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;

import lombok.Getter;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.util.Assert;

public abstract class WorkflowContext implements Context {

	public static final String NAME = "workflowcontext";

	private final String processId;

	private final String activityId;

	@Getter
	protected boolean enableLog = true;

	protected WorkflowContext(String processId, String activityId) {
		Assert.hasText(processId,
				"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		Assert.hasText(activityId,
				"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		this.processId = processId;
		this.activityId = activityId;
	}

	@Override
	public String name() {
		return NAME;
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	/**
	 * Each call fetches the bean and the process again; nothing is cached.
	 */
	public String getPackageId() {
		ProcessService processService = SpringContext.getBean("sharkProcessService", ProcessService.class);
		return processService.getProcess(processId, "processDefinition").getProcessDefinition().getPackageId();
	}

	public String getProcessDefId() {
		// Runs the Shark lookup in a transaction supplied by TransactionWrapper, using this
		// context's process id.
		return TransactionWrapper.get().doInSharkTransaction((SharkTransaction t) -> Exceptions.sneakyThrows(() -> Shark.getInstance()
				.getAdminInterface().getAdminMisc().getProcessDefinitionId(t, this.processId)));
	}

	public String getActivityDefId() {
		// Like getProcessDefId, but passes both ids to identify the activity definition.
		return TransactionWrapper.get().doInSharkTransaction((SharkTransaction t) -> Exceptions.sneakyThrows(() -> Shark.getInstance()
				.getAdminInterface().getAdminMisc().getActivityDefinitionId(t, this.processId, this.activityId)));
	}

	protected static void activateFunctionContext(String processId, String activityId) {
		FunctionContext.activate(processId, activityId);
	}

	protected static void deactivateFunctionContext() {
		FunctionContext.deactivate();
	}

	/**
	 * Runs the action in the given context with the function context of its process and activity active; the
	 * function context is deactivated afterwards, whatever the action does.
	 */
	protected static <T extends WorkflowContext> void activateWithFunctionContext(ContextHolder<T> holder, T context,
			InContext<T> action) {
		// The function context is activated before the holder so that the action runs with both in
		// place.
		activateFunctionContext(context.getProcessId(), context.getActivityId());
		try {
			holder.activate(context, action);
		} finally {
			deactivateFunctionContext();
		}
	}

	/**
	 * Uses the activityId argument, not this context's activity id, and delegates to the activity
	 * service.
	 */
	public List<DelegatedActivity> getActivityDelegations(String activityId, String userName) {
		return ServiceFactory.getActivityService().getActivityDelegations(activityId, userName);
	}

	public abstract void disableLogging();
	
	public abstract void enableLogging();

}
