package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Direction;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Grouping of a variable set store: the column, the direction, the name shown for a group and its aggregations.
 */
@Getter
@Setter
public class Grouper {

	private List<Aggregation> aggregations;
	private Direction direction;
	private String groupNameProperty;
	private String property;

}
