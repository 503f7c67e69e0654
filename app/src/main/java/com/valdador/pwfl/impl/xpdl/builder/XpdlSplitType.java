/*
 * The two split kinds an XPDL activity built here can take.
 */
package com.valdador.pwfl.impl.xpdl.builder;

public enum XpdlSplitType {

    XOR,
    AND
}
