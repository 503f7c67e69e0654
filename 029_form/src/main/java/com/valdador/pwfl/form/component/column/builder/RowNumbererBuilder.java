/*
 * A contract for producing a row-number column that takes no input.
 */
package com.valdador.pwfl.form.component.column.builder;

import com.valdador.pwfl.form.component.column.RowNumberer;

public interface RowNumbererBuilder {
	
	public abstract RowNumberer build();

}
