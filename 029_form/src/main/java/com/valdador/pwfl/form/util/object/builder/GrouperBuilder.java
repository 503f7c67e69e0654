/*
 * Declares building a Grouper from an extended attribute name and value.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.Grouper;

public interface GrouperBuilder {
	
	Grouper build(String extAttrName, String extAttrValue);
	
}
