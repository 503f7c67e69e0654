/*
 * Pairs a model object with its element counterpart; both are fixed at construction and read
 * through Lombok getters.
 */
package com.valdador.pwfl.workflow.process.map.zipped;

import lombok.Getter;

public abstract class Zipped<T, E> {

    @Getter
    private final T model;

    @Getter
    private final E element;

    public Zipped(final T model, final E element) {
        this.model = model;
        this.element = element;
    }

}
