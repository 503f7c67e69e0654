/*
 * Pairs a skin name with a color string, with Lombok accessors, with-copies and both constructors.
 */
package com.valdador.pwfl.form.template;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;

@Getter
@Setter
@With
@AllArgsConstructor
@NoArgsConstructor
public class SkinColor {

    /**
     * Jackson also accepts the JSON key skin when filling skinName.
     */
    @JsonAlias(value = "skin")
    private String skinName;
    private String color;
}
