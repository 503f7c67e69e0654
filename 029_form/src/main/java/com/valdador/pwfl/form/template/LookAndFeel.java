/*
 * Holds four nullable margins, top, right, bottom and left; Lombok supplies accessors, with-copies
 * and both constructors.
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
@AllArgsConstructor
@NoArgsConstructor
public class LookAndFeel {
    private Integer marginTop;
    private Integer marginRight;
    private Integer marginBottom;
    private Integer marginLeft;
}
