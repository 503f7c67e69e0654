/*
 * Kinds of XPDL element; each name also ends a translation key.
 */
package com.valdador.pwfl.xpdl;

public enum XpdlElementType {
    PACK,
    GLOBAL_PARTICIPANT,
    PARTICIPANT,
    APPLICATION,
    VARIABLE,
    EXTENDED_ATTRIBUTE,
    PROCESS,
    TRANSITION,
    ACTIVITY
}
