/*
 * Holds the state of one validation run: process and activity ids inherited from WorkflowContext,
 * an optional action name, the error collector, and a confirmation and error that can be set. A
 * single static holder publishes the active instance. activate installs it together with the
 * function context, current() reads it, and deactivate removes both. Validators read their inputs
 * from the active context, so activate must precede them and deactivate must follow.
 */
package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.core.context.InContext;
import com.valdador.pwfl.workflow.WorkflowContext;
import com.valdador.pwfl.workflow.form.validator.error.DefinedConfirmation;
import com.valdador.pwfl.workflow.form.validator.error.DefinedError;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

import org.springframework.util.Assert;

public class ValidationContext extends WorkflowContext {

	public static final String NAME = "validationcontext";

	private final String actionName;
	private final ValidationErrors errors;
	private DefinedConfirmation confirmation;
	private DefinedError error;

	/**
	 * One holder serves every caller, so current() and isActive() always see the context last
	 * activated through it.
	 */
	private static final ContextHolder<ValidationContext> holder = new ContextHolder<>(NAME, true);

	/**
	 * errors is required. actionName may be null, meaning the default action, but a non-null name
	 * must have text, so "  " fails the assertion.
	 */
	protected ValidationContext(String processId, String activityId, String actionName, ValidationErrors errors) {
		super(processId, activityId);
		Assert.notNull(errors, "[Assertion failed] - this argument is required; it must not be null");
		if (actionName != null) {
			Assert.hasText(actionName,
					"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		}
		this.errors = errors;
		this.actionName = actionName;
	}

	@Override
	public String name() {
		return NAME;
	}

	public String getActionName() {
		return actionName;
	}

	public ValidationErrors getValidationErrors() {
		return errors;
	}

	public DefinedConfirmation getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(DefinedConfirmation confirmation) {
		this.confirmation = confirmation;
	}

	public DefinedError getError() {
		return error;
	}

	public void setError(DefinedError error) {
		this.error = error;
	}

	public boolean isDefaultAction() {
		return actionName == null;
	}

	public static boolean isActive() {
		return holder.isActive();
	}

	public static ValidationContext current() throws ContextNotActiveException {
		return holder.current();
	}

	public static ValidationContext activate(String processId, String activityId, String actionName,
			ValidationErrors errors) {
		// This overload activates the function context, as does the callback overload.
		activateFunctionContext(processId, activityId);
		ValidationContext context = new ValidationContext(processId, activityId, actionName, errors);
		holder.activate(context);
		return context;
	}

	public static void activate(String processId, String activityId, String actionName, ValidationErrors errors,
			InContext<ValidationContext> action) {
		// The context is built eagerly and handed with the action to the inherited helper, which
		// uses the same holder.
		activateWithFunctionContext(holder, new ValidationContext(processId, activityId, actionName, errors), action);
	}

	public static ValidationContext deactivate() {
		// The function context is removed before the holder entry, and the removed validation
		// context is returned.
		deactivateFunctionContext();
		return holder.remove();
	}
	
	@Override
	public void disableLogging() {
		// These overrides change the flag on whatever context is active, not necessarily this
		// instance, and throw ContextNotActiveException when none is active.
		current().enableLog = false;
	}
	
	@Override
	public void enableLogging() {
		current().enableLog = true;
	}
}
