package com.valdador.pwfl.administration.user.search;

import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

/**
 * Sorter limited to the sortable user properties.
 */
public class UserSorter extends Sorter {

	public UserSorter(UserSortProperty sortProperty, SortDirection direction) {
		super(sortProperty.getProperty(), direction);
	}
}
