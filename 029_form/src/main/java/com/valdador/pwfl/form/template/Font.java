/*
 * Holds two nullable font sizes, header and cell, with Lombok accessors, with-copies and both
 * constructors.
 */
package com.valdador.pwfl.form.template;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;

@Getter
@Setter
@With
@NoArgsConstructor
@AllArgsConstructor
public class Font {

    private Integer headerFontSize;
    private Integer cellFontSize;

}
