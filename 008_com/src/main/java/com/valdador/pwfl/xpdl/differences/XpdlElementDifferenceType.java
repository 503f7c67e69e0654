/*
 * Lists which part of an XPDL element a difference concerns. This ranges from single attributes
 * such as name or join type, to count changes, to whole elements like process, transition or
 * activity.
 */
package com.valdador.pwfl.xpdl.differences;

public enum XpdlElementDifferenceType {
    NAME,
    DESCRIPTION,
    TYPE,
    CONDITION_TYPE,
    CONDITION_DEFINITION,
    CONDITION_FROM_DIFFERENT_ACTIVITIES,
    CONDITION_TO_DIFFERENT_ACTIVITIES,
    VALUE,
    INITIAL_VALUES,
    PARAMETERS_COUNT,
    ACCESS_LEVEL,
    STARTING_ACTIVITIES_COUNT,
    ENDING_ACTIVITIES_COUNT,
    PERFORMERS,
    JOIN_TYPE,
    SPLIT_TYPE,
    DEADLINE,
    APPLICATION,
    GLOBAL_PARTICIPANT,
    PARTICIPANT,
    VARIABLE,
    EXTENDED_ATTRIBUTE,
    PROCESS,
    TRANSITION,
    ACTIVITY
}
