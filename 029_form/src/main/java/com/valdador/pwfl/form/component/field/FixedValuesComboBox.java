/*
 * A combo box that carries its own Store and an editable flag.
 */
package com.valdador.pwfl.form.component.field;

import lombok.Getter;
import lombok.Setter;

public class FixedValuesComboBox extends ComboBox {

    @Getter
    @Setter
    private Store store;

    @Getter
    @Setter
    private Boolean editable;
}
