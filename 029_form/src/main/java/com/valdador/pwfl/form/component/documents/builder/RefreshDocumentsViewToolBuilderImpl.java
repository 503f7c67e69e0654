/*
 * Builds a fresh refresh tool for the documents view tab each time it is called. The tool carries
 * the process definition, activity definition and activity ids and the UI fragment copied from the
 * given ActivityInfo. Its tooltip and error message are translated from the ActivityInfo itself,
 * not from a Locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.RefreshDocumentsViewTool;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("refreshDocumentsViewToolBuilder")
public class RefreshDocumentsViewToolBuilderImpl implements DocumentsViewTabPanelToolBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Tool build(ActivityInfo activityInfo) {
        RefreshDocumentsViewTool tool = new RefreshDocumentsViewTool();
        tool.setProcessDefId(activityInfo.getProcessDefId());
        tool.setActivityDefId(activityInfo.getActivityDefId());
        tool.setActivityId(activityInfo.getActivityId());
        tool.setType(ToolType.REFRESH);
        tool.setTooltip(buildTooltip(activityInfo));
        tool.setErrorMessage(buildErrorMessage(activityInfo));
        tool.setUiFragment(activityInfo.getUiFragment());
        return tool;
    }

    private String buildTooltip(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Odswiez_podglad_dokumentow");
    }

    private String buildErrorMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wystapil_blad_podczas_odswiezania_podgladu_dokumentow");
    }
}
