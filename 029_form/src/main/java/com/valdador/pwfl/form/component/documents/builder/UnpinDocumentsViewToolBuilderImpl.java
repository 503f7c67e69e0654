/*
 * Builds the unpin tool for the documents view tab panel: a Tool with a fixed item id, the UNPIN
 * type, a tooltip translated for the given activity, and hidden when created.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("unpinDocumentsViewToolBuilder")
public class UnpinDocumentsViewToolBuilderImpl implements DocumentsViewTabPanelToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo) {
        Tool tool = new Tool();
        tool.setItemId("unpinDocumentsView");
        tool.setType(ToolType.UNPIN);
        tool.setTooltip(buildTooltip(activityInfo));
        // The tool starts hidden, so it is not shown unless other code makes it visible.
        tool.setHidden(true);
        return tool;
    }

    // =========================== HELPERS ===================================

    private String buildTooltip(ActivityInfo activityInfo) {
        // The message key is resolved per activity, so the tooltip text can differ between
        // activities.
        return formTranslator.translateMessage(activityInfo, "Wylacz_plywajacy_dokument");
    }
}
