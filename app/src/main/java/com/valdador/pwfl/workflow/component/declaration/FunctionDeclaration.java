package com.valdador.pwfl.workflow.component.declaration;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A function used as a parameter value, with its own parameters.
 */
@Getter
@Setter
@NoArgsConstructor
public class FunctionDeclaration {

    private String id;
    private List<ParameterDeclaration> parameters;
}
