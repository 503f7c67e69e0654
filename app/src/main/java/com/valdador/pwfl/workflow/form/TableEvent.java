package com.valdador.pwfl.workflow.form;

/**
 * An event of a form grid (grid, store or selection).
 */
public class TableEvent {
}
