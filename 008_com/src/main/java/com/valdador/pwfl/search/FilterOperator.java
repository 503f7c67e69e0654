/*
 * Comparison operators a filter can use; SimpleIndexFilter accepts one through setOperator.
 */
package com.valdador.pwfl.search;

public enum FilterOperator {
    LIKE,
    EQ,
    NOTEQ,
    BETWEEN,
    ISNULL,
    NOTNULL,
    IN,
    NOTIN,
    GT,
    GE,
    LT,
    LE,
    ILIKE,
    NOTILIKE,
    NOTLIKE
}
