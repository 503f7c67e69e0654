/*
 * Builds the add-row toolbar button for one variable set table, with an id derived from the table
 * id and a caption translated from a message key in the activity's context.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addRowButtonBuilder")
public class AddRowButtonBuilderImpl implements BasicVariableSetButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Button build(ActivityInfo activityInfo, String tableId) {
        // Unlike the copy, insert and delete builders, this one never calls setDisabled.
        Button button = new VariableSetToolbarButton();
        button.setId(buildId(tableId));
        button.setItemId("add");
        button.setText(buildText(activityInfo));
        button.setIconCls("dvnt-icon-plus-circle");
        button.setStandardButtonType("add");
        return button;
    }

    /**
     * With tableId "orders" the id is "orders_add_row_button"; a null tableId gives
     * "null_add_row_button" through string concatenation.
     */
    private String buildId(String tableId) {
        return tableId + "_add_row_button";
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dodaj_wiersz");
    }
}
