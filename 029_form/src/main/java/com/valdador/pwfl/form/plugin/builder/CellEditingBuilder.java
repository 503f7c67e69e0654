/*
 * Contract for making a cell-editing plugin from a click count.
 */
package com.valdador.pwfl.form.plugin.builder;

import com.valdador.pwfl.form.plugin.CellEditing;

public interface CellEditingBuilder {

    CellEditing build(Integer clicksToEdit);

}
