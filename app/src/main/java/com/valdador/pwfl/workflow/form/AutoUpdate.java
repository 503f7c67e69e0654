package com.valdador.pwfl.workflow.form;

/**
 * An automatic update of form fields that a form carries.
 */
public class AutoUpdate {
}
