/*
 * Records a validator id with its callback parameters; Lombok supplies the accessors.
 */
package com.valdador.pwfl.workflow.form.validator.error;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ValidatorCallback {
	private String validatorId;
	private Object parameters;
}
