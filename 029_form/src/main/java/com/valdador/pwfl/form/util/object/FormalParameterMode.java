/*
 * The three modes that a FormalParameterInfo can carry: IN, OUT and INOUT.
 */
package com.valdador.pwfl.form.util.object;

public enum FormalParameterMode {

    IN,
    OUT,
    INOUT;

}
