/*
 * A contract for building a table action column whose header is translated for the given locale.
 */
package com.valdador.pwfl.form.component.column.builder;

import com.valdador.pwfl.form.component.column.Column;

import java.util.Locale;

public interface TableActionColumnBuilder {

	public abstract Column build(final Locale locale);

}
