package com.valdador.pwfl.component;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Where registered components come from (the system itself or a plug-in), by id.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public class ComponentSource {

    private final String id;

    @Override
    public String toString() {
        return id;
    }
}
