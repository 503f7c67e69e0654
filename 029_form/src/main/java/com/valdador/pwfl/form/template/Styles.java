/*
 * Holds a single nullable showLines flag, with Lombok accessors and both constructors.
 */
package com.valdador.pwfl.form.template;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Styles {
    private Boolean showLines;
}
