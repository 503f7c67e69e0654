package com.valdador.pwfl.search.results;

/** How a column of the search's results shows its value: as it is, or as days past a deadline. */
public enum AdvanceSearchVariableType {
    NORMAL, DEADLINE
}
