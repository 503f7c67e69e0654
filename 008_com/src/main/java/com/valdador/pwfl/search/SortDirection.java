/*
 * Sort order values whose names match the SQL keywords ASC and DESC.
 */
package com.valdador.pwfl.search;

public enum SortDirection {
    ASC,
    DESC    
}
