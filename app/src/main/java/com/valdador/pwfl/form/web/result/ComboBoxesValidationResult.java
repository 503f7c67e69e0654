package com.valdador.pwfl.form.web.result;

import com.valdador.pwfl.form.util.object.VariableSetErrorCell;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to the validation of a form's combo boxes: the errors by field, the messages and the
 * table cells in error.
 */
@Getter
@Setter
public class ComboBoxesValidationResult extends SubmitResult {

	private Map<String, String> errors;
	private List<String> messages;
	private List<VariableSetErrorCell> errorCells;

}
