/*
 * Supplies the maximize tool for the documents view tab panel: a Tool with a fixed item id, the
 * MAXIMIZE type and a tooltip looked up through FormTranslator. Unlike the minimize and pin tools,
 * it does not set the hidden flag.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("maximizeDocumentsViewToolBuilder")
public class MaximizeDocumentsViewToolBuilderImpl implements DocumentsViewTabPanelToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo) {
        Tool tool = new Tool();
        tool.setItemId("maximizeDocumentsView");
        tool.setType(ToolType.MAXIMIZE);
        tool.setTooltip(buildTooltip(activityInfo));
        return tool;
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        // The message key is passed together with the ActivityInfo, and the translator resolves it
        // on every call.
        return formTranslator.translateMessage(activityInfo, "Maksymalizuj_zakladke");
    }

}
