/*
 * Collects the outcome of running form validators: errors grouped under the name of the validator
 * that is current when they are added, plus confirmations and recorded callback requests. Callers
 * set the current validator, let it add errors or invoke a callback, then clear it. Anything added
 * while no validator is set lands under a null key. Readers get immutable copies of the errors and
 * confirmations, but the callback list is handed out as is.
 */
package com.valdador.pwfl.workflow.form.validator.error;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.form.validator.annotation.ValidatorsScript;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ValidationErrors {

    /**
     * HashMultimap keeps a validator and error pair only once when an equal error is added again
     * under the same name, and it keeps no insertion order, so getErrors may return errors in any
     * order.
     */
    private final Multimap<String, ValidationError> errors = HashMultimap.create(); //validator-name -> validation errors
    private final List<Confirmation> confirmations = Lists.newArrayList();
    private String currentValidator = null;
    private List<ValidatorCallback> invokedCallbackValidators = Lists.newArrayList();

    public void setCurrentValidator(String validatorName) {
        this.currentValidator = validatorName;
    }

    public void removeCurrentValidator() {
        this.currentValidator = null;
    }

    public void add(String error) {
        errors.put(currentValidator, new ValidationError(error));
    }

    public void add(ValidationError error) {
        errors.put(currentValidator, error);
    }

    public void add(String error, String variableId) {
        errors.put(currentValidator, new VariableValidationError(variableId, error));
    }

    public void add(String error, String variableId, int index) {
        errors.put(currentValidator, new VariableSetVariableValidationError(variableId, index, error));
    }

    public void addConfirmation(String message, String title) {
        addConfirmation(new Confirmation(message, title));
    }

    public void addConfirmation(Confirmation confirmation) {
        confirmations.add(confirmation);
    }

    public List<ValidationError> getErrors() {
        return ImmutableList.copyOf(errors.values());
    }

    /**
     * The returned map is a live view, so later adds show up in it and changes made through it
     * affect this object.
     */
    public Map<String, Collection<ValidationError>> getErrorsMap() {
        return errors.asMap();
    }

    public List<ValidationError> getErrors(String validatorId) {
        return ImmutableList.copyOf(errors.get(validatorId));
    }

    public List<Confirmation> getConfirmations() {
        return ImmutableList.copyOf(confirmations);
    }

    public boolean areEmpty() {
        return errors.isEmpty();
    }

    public boolean hasConfirmations() {
        return !confirmations.isEmpty();
    }

    public void invokeCallback() {
        invokeCallback("");
    }

    /**
     * Records the request against the current validator only if that validator's registered source
     * class carries ValidatorsScript; for any other validator it throws.
     */
    public void invokeCallback(Object parameter) {
        if (isCallbackValidator(currentValidator)) {
            invokedCallbackValidators.add(new ValidatorCallback(currentValidator, parameter));
        } else {
            throw new RuntimeException("Cannot invoke callback for validator without script");
        }
    }

    private static Boolean isCallbackValidator(String validatorId) {
        // Resolved from the Spring context on every call rather than held as a field.
        WorkflowComponentRegistry componentRegistry = SpringContext.getBean(WorkflowComponentRegistry.class);
        Class<?> source = componentRegistry.getValidatorSourceClass(validatorId);
        if (source != null) {
            ValidatorsScript script = source.getAnnotation(ValidatorsScript.class);
            if(script != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares ids null-safely with StringUtils.equals and stops at the first match.
     */
    public Boolean hasInvokedCallback(String id) {
        for (ValidatorCallback validator : invokedCallbackValidators) {
            if (StringUtils.equals(id, validator.getValidatorId())) return true;
        }
        return false;
    }

    public List<ValidatorCallback> getInvokedCallbackValidators() {
        return invokedCallbackValidators;
    }

}
