/*
 * Holds the single display value "flex" as a named constant.
 */
package com.valdador.pwfl.form.util.enumeration;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Display {

    FLEX("flex");

    private String name;

}
