/*
 * Contract for building a CheckAppendices object from raw attribute text.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.CheckAppendices;

public interface CheckAppendicesBuilder {

	public CheckAppendices build(String extAttrValue);
}
