package com.valdador.pwfl.form.util.object;

import java.util.List;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;

/**
 * The result of validating the combo boxes of a form: success, the messages, the errors by field and the cells of variable sets in error.
 */
@Getter
@Setter
public class ComboBoxesValidation {

	private List<VariableSetErrorCell> errorCells;
	private Map<String,String> errors;
	private List<String> messages;
	private boolean success;

}
