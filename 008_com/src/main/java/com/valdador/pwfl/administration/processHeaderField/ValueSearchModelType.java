/*
 * Kinds of search value that a header field type can declare.
 */
package com.valdador.pwfl.administration.processHeaderField;

public enum ValueSearchModelType {
    STRING,
    INTEGER,
    DATE,
    DATETIME,
    LISTBOX
}
