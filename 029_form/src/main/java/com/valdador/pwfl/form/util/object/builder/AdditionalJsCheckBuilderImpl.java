/*
 * Wraps the raw attribute text, unchanged and without parsing or validation, as the definition of
 * a new AdditionalJsCheck.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.AdditionalJsCheck;

@Builder("additionalJsCheckBuilder")
public class AdditionalJsCheckBuilderImpl implements AdditionalJsCheckBuilder {

	@Override
	public AdditionalJsCheck build(String extAttrValue) {
		AdditionalJsCheck additionalJsCheck = new AdditionalJsCheck();
		additionalJsCheck.setDefinition(extAttrValue);
		return additionalJsCheck;
	}

}
