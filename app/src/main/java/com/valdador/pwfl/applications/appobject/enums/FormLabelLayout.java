package com.valdador.pwfl.applications.appobject.enums;

/**
 * Where an object's form shows the labels of its fields: in a table column beside them, or
 * floating over them.
 */
public enum FormLabelLayout {
    TABLE,
    FLOATING
}
