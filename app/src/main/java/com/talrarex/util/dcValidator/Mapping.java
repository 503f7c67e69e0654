package com.talrarex.util.dcValidator;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One mapping of a data chooser being validated: the chooser element, the form element it fills
 * and the value the form holds there.
 */
@Getter
@AllArgsConstructor
public class Mapping {

	private final String mappingId;
	private final String formElementId;
	private final String value;

}
