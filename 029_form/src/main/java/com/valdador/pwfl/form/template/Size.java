/*
 * Holds an item's height and width as nullable Integers, so an unset dimension stays null rather
 * than zero.
 */
package com.valdador.pwfl.form.template;


import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Wither;

@Getter
@Setter
@Wither
@NoArgsConstructor
@AllArgsConstructor
public class Size {
    private Integer height;
    private Integer width;
}
