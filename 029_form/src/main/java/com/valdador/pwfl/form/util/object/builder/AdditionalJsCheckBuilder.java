/*
 * Contract for turning raw attribute text into an AdditionalJsCheck object.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.AdditionalJsCheck;

public interface AdditionalJsCheckBuilder {

	public AdditionalJsCheck build(String extAttrValue);
}
