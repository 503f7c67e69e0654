package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Direction;
import lombok.Getter;
import lombok.Setter;

/**
 * One sorting of a table as the browser sends it: the column and the direction.
 */
@Getter
@Setter
public class Sorter {

	private String property;
	private Direction direction;

}
