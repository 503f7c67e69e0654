package com.valdador.pwfl.administration.substitution;

/**
 * Which substitutions a user sees (the DelegationType parameter): all of them, the user's own, or
 * those of the users of the user's organizational units, with or without their sub-units.
 */
public enum SubstitutionType {
    ALL,
    USER,
    OU,
    SUBOU
}
