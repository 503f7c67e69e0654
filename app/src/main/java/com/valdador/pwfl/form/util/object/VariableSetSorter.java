package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Direction;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Sorting of a variable set store: the column and its direction.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VariableSetSorter {

	private String property;
	private Direction direction;

}
