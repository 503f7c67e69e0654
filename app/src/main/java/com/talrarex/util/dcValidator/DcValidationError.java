package com.talrarex.util.dcValidator;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Why a data chooser value was refused: the message, and the variable of the mapping that holds
 * the refused value.
 */
@Getter
@AllArgsConstructor
public class DcValidationError {

	private final String message;
	private final String mappingVariableId;

}
