/*
 * Collects form validation results: messages go into a Spring Errors object, while table-cell
 * errors and confirmations are kept in two lists of their own. Every variable-set cell error also
 * records a global rejection, so hasErrors turns true for it, whereas confirmations never affect
 * hasErrors.
 */
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.List;

import org.springframework.validation.Errors;

public class ValidationErrors {

	private List<Confirmation> confirmations;
	private List<VariableSetErrorCell> errorCells;
	private Errors errors;
	
	/**
	 * Both lists start empty, and their getters return these same list objects, so changes made by
	 * callers show up here.
	 */
	public ValidationErrors(Errors errors) {
		this.errors = errors;
		this.errorCells = new ArrayList<VariableSetErrorCell>();
		this.confirmations = new ArrayList<Confirmation>();
	}
	
	public void addGlobalError(String message) {
		// An empty error code is used, so the message is carried only as the default message.
		errors.reject("", message);
	}
	
	public void addFormFieldError(String variableId, String message) {
		// A variableId of "age" targets the field path "variables[age]" on the bound object.
		errors.rejectValue("variables[" + variableId + "]", "", message);
	}
	
	/**
	 * @deprecated tableId is integer, use string
	 */
	@Deprecated(since = "4.2", forRemoval = true)
	public void addVariableSetFieldError(int variableSetNo, int rowIndex, String variableId, String message) {
		// A variableSetNo of 3 becomes the table id "variable_set_3".
		String tableId = buildDefaultTableId(variableSetNo);
		addVariableSetFieldError(tableId, rowIndex, variableId, message);
	}
	
	public void addVariableSetFieldError(String tableId, int rowIndex, String variableId, String message) {
		// The global rejection is what makes hasErrors true for a cell error; the cell itself
		// lives only in errorCells.
		errors.reject("", message);
		errorCells.add(buildErrorCell(tableId, rowIndex, variableId, message));
	}
	
	public void addVariableSetFieldError(String tableId, int rowIndex, String variableId) {	
		addVariableSetFieldError(tableId, rowIndex, variableId, null);
	}
	
	public boolean hasErrors() {
		return errors.hasErrors();
	}

	private String buildDefaultTableId(int variableSetNo) {
		return "variable_set_" + String.valueOf(variableSetNo);
	}
	
	private VariableSetErrorCell buildErrorCell(String tableId, int rowIndex, String variableId, String message) {
		VariableSetErrorCell errorCell = new VariableSetErrorCell();
		errorCell.setTableId(tableId);
		errorCell.setVariableId(variableId);
		errorCell.setRowIndex(rowIndex);
		errorCell.setMessage(message);
		
		return errorCell;
	}
	
	public List<VariableSetErrorCell> getErrorCells() {
		return errorCells;
	}
	
	public void addConfirmation(Confirmation confirmation) {
		confirmations.add(confirmation);
	}
	
	public void addConfirmation(String message) {
		// The confirmation is stored with an empty title.
		addConfirmation("", message);
	}
	
	public void addConfirmation(String title, String message) {
		Confirmation confirmation = new Confirmation();
		confirmation.setTitle(title);
		confirmation.setMessage(message);
		
		addConfirmation(confirmation);
	}
	
	public List<Confirmation> getConfirmations() {
		return confirmations;
	}
}
