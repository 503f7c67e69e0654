package com.valdador.pwfl.component;

/**
 * Component category.
 */
public interface Category {

    /**
     * Returns category name
     *
     * @return category name
     */
    String getName();

}
