package com.valdador.pwfl.workflow.activity;

/**
 * Defines sources, from which the activity can be accepted.
 */
public enum ActivityAcceptanceSource {
    /**
     * Workflow action or default action (function with no action name)
     */
    FORM,
    /**
     * Group action
     */
    GROUP
}
