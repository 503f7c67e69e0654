/*
 * Holds one parameter value, its type as text and its IN, OUT or INOUT mode.
 */
package com.valdador.pwfl.form.util.object;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class FormalParameterInfo {
    private Object value;
    private String rawType;
    private FormalParameterMode mode;

}
