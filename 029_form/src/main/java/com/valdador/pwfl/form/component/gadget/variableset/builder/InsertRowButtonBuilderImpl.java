/*
 * Builds the insert-row toolbar button for one variable set table, with an id derived from the
 * table id, a translated caption, the fixed item id "insert" and a matching standard button type.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("insertRowButtonBuilder")
public class InsertRowButtonBuilderImpl implements BasicVariableSetButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Button build(ActivityInfo activityInfo, String tableId) {
        Button button = new VariableSetToolbarButton();
        button.setId(buildId(tableId));
        button.setItemId("insert");
        button.setText(buildText(activityInfo));
        // Like the copy and delete buttons, this one is created disabled, and this builder never
        // enables it.
        button.setDisabled(true);
        button.setIconCls("dvnt-icon-right");
        button.setStandardButtonType("insert");
        return button;
    }

    /**
     * With tableId "t1" the id is "t1_insert_row_button"; a null tableId gives
     * "null_insert_row_button".
     */
    private String buildId(String tableId) {
        return tableId + "_insert_row_button";
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wstaw_wiersz");
    }
}
