/*
 * Logic operator that a GroupIndexFilter passes to its GroupFilter superclass.
 */
package com.valdador.pwfl.search;

public enum LogicOperator {
    OR,
    AND    
}
