package com.valdador.pwfl.form.util.object;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdador.pwfl.workflow.form.validator.error.ValidatorCallback;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The Class ActivityAcceptance.
 */
@Getter
@Setter
public class ActivityAcceptance {

    /**
     * The next activity id.
     */
    private String nextActivityId;

    /**
     * The process id.
     */
    private String processId;

    /**
     * Is Success accepted ?.
     */
    private boolean success;

    /**
     * Messages after accept.
     */
    private List<String> messages;

    /**
     * The confirmations.
     */
    private List<Confirmation> confirmations;

    /**
     * The error cells.
     */
    private List<VariableSetErrorCell> errorCells;

    /**
     * Error messages by key; addError with an existing key replaces the earlier message.
     */
    private Map<String, String> errors;

    /**
     * Redirect url after some accepts
     */
    private String forwardUrl;

    /**
     * Custom (callback) validators
     */
    private List<ValidatorCallback> callbackValidators;

    /**
     * The next activity process id.
     */
    private String nextActivityProcessId;

    /**
     * Ids of validators that failed.
     */
    private List<String> failedValidatorIds;

    /**
     * Determines whether audit has been successfully completed
     */
    private Boolean auditSuccess;

    /**
     * Every collection starts empty so the add methods work at once; the ids, forwardUrl and
     * auditSuccess stay null until set, and the Lombok setters can still replace a list with null.
     */
    public ActivityAcceptance() {
        confirmations = Lists.newArrayList();
        errorCells = Lists.newArrayList();
        errors = Maps.newHashMap();
        messages = Lists.newArrayList();
        callbackValidators = Lists.newArrayList();
        failedValidatorIds = Lists.newArrayList();
    }

    public void addConfirmation(Confirmation confirmation) {
        confirmations.add(confirmation);
    }

    public void addErrorCell(VariableSetErrorCell errorCell) {
        errorCells.add(errorCell);
    }

    public void addError(String key, String message) {
        errors.put(key, message);
    }

    /**
     * Lists keep duplicates and insertion order, unlike the errors map.
     */
    public void addMessage(String message) {
        messages.add(message);
    }

    public void addFailedValidator(String validatorId) {
        failedValidatorIds.add(validatorId);
    }
}
