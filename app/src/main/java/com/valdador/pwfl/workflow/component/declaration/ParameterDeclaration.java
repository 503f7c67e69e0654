package com.valdador.pwfl.workflow.component.declaration;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A parameter of a declared component: a single {@link ParameterValue}, or a list of them when the
 * parameter is an array.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ParameterDeclaration {

    private boolean array;
    private Object value;
}
