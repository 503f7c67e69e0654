package com.valdador.pwfl.search.dynamic;

/**
 * The kinds of a process type's search view: its processes with all their activities, only the
 * activities still to be done, or only the logged user's (the search form's two activity options).
 */
public enum ProcessSearchViewType {
    ALL,
    ACTIVITIES_TO_OPEN,
    MY_ACTIVITIES
}
