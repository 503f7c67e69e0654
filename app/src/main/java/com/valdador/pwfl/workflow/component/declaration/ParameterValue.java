package com.valdador.pwfl.workflow.component.declaration;

import com.valdador.pwfl.core.type.Type;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One value of a parameter, with the type that tells how to read it (a variable id, a function,
 * a constant).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ParameterValue {

    private Type<?> type;
    private Object value;
}
