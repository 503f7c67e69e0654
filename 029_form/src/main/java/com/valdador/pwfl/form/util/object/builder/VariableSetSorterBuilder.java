/*
 * Creates a sorter from a sort definition and the property it sorts by.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.VariableSetSorter;

public interface VariableSetSorterBuilder {

	VariableSetSorter build(String definition, String property);
}
