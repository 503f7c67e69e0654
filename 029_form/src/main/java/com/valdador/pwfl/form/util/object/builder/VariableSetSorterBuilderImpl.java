/*
 * Builds a variable set sorter that holds the property to sort by and a direction taken from the
 * sort definition.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Direction;
import com.valdador.pwfl.form.util.object.VariableSetSorter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Builder("variableSetSorterBuilder")
public class VariableSetSorterBuilderImpl implements VariableSetSorterBuilder {

	@Override
	public VariableSetSorter build(String definition, String property) {
		VariableSetSorter variableSetSorter = new VariableSetSorter();
		variableSetSorter.setProperty(property);
		variableSetSorter.setDirection(getDirection(definition));
		return variableSetSorter;
	}
	
	private Direction getDirection(String definition) {
		// The first ten characters, the length of "DT_SORTER_", are dropped without checking that
		// they match. For example, "DT_SORTER_X" leaves "X" for the lookup.
		String direction = definition.substring("DT_SORTER_".length());
		return Direction.getByName(direction);
	}
}
