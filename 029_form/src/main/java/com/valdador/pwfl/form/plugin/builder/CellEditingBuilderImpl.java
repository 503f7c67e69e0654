/*
 * Creates a CellEditing plugin with the fixed plugin id cell_editing and sets the given click
 * count unchanged, including null.
 */
package com.valdador.pwfl.form.plugin.builder;

import com.valdador.pwfl.form.plugin.CellEditing;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("cellEditingBuilder")
public class CellEditingBuilderImpl implements CellEditingBuilder {

    @Override
    public CellEditing build(Integer clicksToEdit) {
        CellEditing plugin = new CellEditing();
        plugin.setPluginId("cell_editing");
        plugin.setClicksToEdit(clicksToEdit);
        return plugin;
    }
}
