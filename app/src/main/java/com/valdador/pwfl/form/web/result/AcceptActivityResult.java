package com.valdador.pwfl.form.web.result;

import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.VariableSetErrorCell;
import com.valdador.pwfl.workflow.form.validator.error.ValidatorCallback;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer to an activity's acceptance: on success the confirmations to show and where to go
 * next; on failure the errors by field, the messages, the validators to call back and the table
 * cells in error; resetPassword when the password asked for did not authenticate.
 */
@Getter
@Setter
public class AcceptActivityResult extends SubmitResult {

	private List<Confirmation> confirmations;
	private String forwardUrl;
	private Map<String, String> errors;
	private List<String> messages;
	private List<ValidatorCallback> callbackValidators;
	private List<VariableSetErrorCell> errorCells;
	private boolean resetPassword;

}
