/*
 * Supplies the pin tool for the documents view tab panel: a Tool with a fixed item id, the PIN
 * type and a translated tooltip. Like the minimize tool, it is created hidden.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("pinDocumentsViewToolBuilder")
public class PinDocumentsViewToolBuilderImpl implements DocumentsViewTabPanelToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo) {
        Tool tool = new Tool();
        // The item id is a constant, so each call returns a tool with the same id.
        tool.setItemId("pinDocumentsView");
        tool.setType(ToolType.PIN);
        tool.setTooltip(buildTooltip(activityInfo));
        tool.setHidden(true);
        return tool;
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        // The message key is handed to FormTranslator along with the ActivityInfo on every call.
        return formTranslator.translateMessage(activityInfo, "Wlacz_plywajacy_dokument");
    }

}
