package com.valdador.pwfl.workflow.activity;

/**
 * The definition of the activity a form belongs to.
 */
public class ActivityDefinition {
}
