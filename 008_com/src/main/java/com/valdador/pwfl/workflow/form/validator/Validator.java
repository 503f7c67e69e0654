/*
 * Wraps a reflective validate method on a component instance as an invocable validator. Message
 * types are copied from the definition when it is a ValidatorDefinition. invoke takes the active
 * ValidationContext and passes its error collector, confirmation and error to the method along
 * with the usual arguments. Afterwards it logs the errors filed under this validator's id and
 * whether it invoked a callback.
 */
package com.valdador.pwfl.workflow.form.validator;

import com.google.common.collect.Sets;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;
import com.valdador.pwfl.workflow.form.validator.error.ValidationError;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Validator extends InvocableComponent {

	public static final String VALIDATE_METHOD_NAME = "validate";

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Stays empty when the definition is a plain ComponentDefinition.
	 */
	private Set<ValidatorMessage> messageTypes = Sets.newHashSet();

	public Validator(ComponentDefinition definition, Method validateMethod, Object instance) {
		super(definition, validateMethod, instance);
		if (definition instanceof ValidatorDefinition) {
			ValidatorDefinition validatorDefinition = (ValidatorDefinition) definition;
			messageTypes.addAll(validatorDefinition.getMessageTypes());
		}
	}

	@Override
	public void invoke(Parameters parameters, ActivityContextMap contextMap, ContextVariables contextVariables) {
		// Throws ContextNotActiveException unless a ValidationContext has been activated.
		ValidationContext context = ValidationContext.current();
		super.invoke(parameters, context, context.getValidationErrors(), contextMap, contextVariables,
				context.getConfirmation(), context.getError());
		// Only errors recorded under this validator's id are logged, even though the collector is
		// shared.
		logErrors(context.getValidationErrors().getErrors(getId()));
		logCallbacks(context.getValidationErrors());
	}

	/**
	 * Example: messages "a" and "b" log "Validator[id] reports 2 errors: [a] [b] "; a null or
	 * empty list logs the no-errors line.
	 */
	private void logErrors(List<ValidationError> errors) {
		if (CollectionUtils.isEmpty(errors)) {
			logger.info("Validator[{}] does not report any errors.", getId());
		} else {
			StringBuilder sb = new StringBuilder();
			for (ValidationError error : errors) {
				sb.append("[").append(error.getMessage()).append("] ");
			}
			logger.info("Validator[{}] reports {} errors: {}", getId(), errors.size(), sb.toString());
		}
	}

	private void logCallbacks(ValidationErrors validationErrors) {
		if (validationErrors.hasInvokedCallback(getId())) {
			logger.info("Validator [{}] invoked callback", getId());
		}
	}

	/**
	 * Returns the live set, so callers that change it change this validator.
	 */
	public Set<ValidatorMessage> getMessageTypes() {
		return messageTypes;
	}
}
