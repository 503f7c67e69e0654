package com.valdador.pwfl.favourites.support.model;

/**
 * How a favourite's name is displayed.
 */
public enum DisplayNameMode {
}
