/*
 * Plain button type with an alwaysDisabled flag that may be null, with Lombok accessors.
 */
package com.valdador.pwfl.form.component.button;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SequentialItemsButton extends Button {

    private Boolean alwaysDisabled;

    public SequentialItemsButton() {
        super("button");
    }
}
