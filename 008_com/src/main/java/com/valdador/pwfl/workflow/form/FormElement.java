/*
 * Wraps either a FormField or a FormGrid together with a position. Which constructor is called
 * decides type, so callers read getType before choosing getFormField or getFormGrid. The setters
 * change type, field, grid and position each on their own.
 */
package com.valdador.pwfl.workflow.form;

public class FormElement {

	/**
	 * This default stays for the field constructor, and the grid constructor overwrites it with
	 * GRID.
	 */
	private FormElementType type = FormElementType.FIELD;
	private FormField formField;
	private FormGrid formGrid;
	private int position;

	public FormElement(FormField ff, int pos) {
		this.formField = ff;
		this.position = pos;
	}

	public FormElement(FormGrid fg, int pos) {
		this.type = FormElementType.GRID;
		this.formGrid = fg;
		this.position = pos;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public FormField getFormField() {
		return formField;
	}

	public void setFormField(FormField formField) {
		this.formField = formField;
	}

	public FormGrid getFormGrid() {
		return formGrid;
	}

	public void setFormGrid(FormGrid formGrid) {
		this.formGrid = formGrid;
	}

	public FormElementType getType() {
		return type;
	}

	public void setType(FormElementType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "FormElement [type=" + type + ", formField=" + formField + ", formGrid=" + formGrid + ", position="
				+ position + "]";
	}

}
