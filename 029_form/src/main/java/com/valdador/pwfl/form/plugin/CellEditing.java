/*
 * Describes a cellediting plugin with a clicksToEdit count that stays null until set; no plugin id
 * is assigned.
 */
package com.valdador.pwfl.form.plugin;

public class CellEditing extends Plugin {

	private Integer clicksToEdit;
	
	public CellEditing() {
		super("cellediting");
	}

	public Integer getClicksToEdit() {
		return clicksToEdit;
	}

	public void setClicksToEdit(Integer clicksToEdit) {
		this.clicksToEdit = clicksToEdit;
	}

}
