/*
 * Tells which of FormElement's two references, field or grid, holds content.
 */
package com.valdador.pwfl.workflow.form;

public enum FormElementType {
	GRID, FIELD
}
