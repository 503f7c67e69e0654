package com.valdador.pwfl.xpdl.util.validation;

/**
 * A word that a process variable may not be named.
 */
public interface ForbiddenWord {

    String getWord();
}
