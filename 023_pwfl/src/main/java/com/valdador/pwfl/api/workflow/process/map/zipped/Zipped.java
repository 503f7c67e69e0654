/*
 * Pairs a model with an element, both fixed at construction, for subclasses.
 */
package com.valdador.pwfl.api.workflow.process.map.zipped;

import lombok.Getter;

@Getter
public abstract class Zipped<T, E> {
    private final T model;
    private final E element;

    public Zipped(T model, E element) {
        this.model = model;
        this.element = element;
    }
}
