/*
 * Kinds of value a user parameter can carry.
 */
package com.valdador.pwfl.userparameter;

public enum UserParameterType {
    TEXT, NUMBER, DATE, DATETIME, LIST
}
