/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.valdador.pwfl.search;

public interface Filter {

}
