/*
 * Supplies the minimize tool for the documents view tab panel: a Tool with a fixed item id, the
 * MINIMIZE type and a translated tooltip. It is created hidden, which the maximize tool does not
 * do.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("minimizeDocumentsViewToolBuilder")
public class MinimizeDocumentsViewToolBuilderImpl implements DocumentsViewTabPanelToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo) {
        Tool tool = new Tool();
        // The item id is a constant, so every call returns a tool with the same id.
        tool.setItemId("minimizeDocumentsView");
        tool.setType(ToolType.MINIMIZE);
        tool.setTooltip(buildTooltip(activityInfo));
        tool.setHidden(true);
        return tool;
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        // The message key is passed together with the ActivityInfo, and the translator resolves it
        // on each call.
        return formTranslator.translateMessage(activityInfo, "Minimalizuj_zakladke");
    }

}
