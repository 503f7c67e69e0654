package com.valdador.pwfl.workflow.activity.sequential;

/**
 * How a sequence of activities is gone through.
 */
public enum SequentialMode {

	DEFAULT, EDIT, VIEW

}
