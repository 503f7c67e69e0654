/*
 * Builds the activity tab panel. It first creates a base tab with a translated title and
 * horizontal auto overflow, then fills it with items from ActivityPanelBuilder, using the given
 * FormTemplate when one is supplied. Preview requests skip the tab wrapper and are delegated
 * unchanged. The title's bundle key depends on whether a simulation is running.
 */
package com.valdador.pwfl.form.tab.activity;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.enumeration.Overflow;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Builder("activityTabBuilder")
public class ActivityTabBuilderImpl implements ActivityTabBuilder {

    @Autowired
    private TabBuilder tabBuilder;
    @Autowired
    private FormTranslator formTranslator;
    @Autowired
    private ActivityPanelBuilder activityPanelBuilder;

    @Override
    public Panel build(ActivityInfo activityInfo) {
        // The items replace whatever the base tab holds, so the title and overflow settings from
        // buildBase are kept while the content comes from the panel builder.
        final Panel panel = buildBase(activityInfo);
        panel.setItems(activityPanelBuilder.buildItems(activityInfo));
        return panel;
    }

    @Override
    public Panel build(ActivityInfo activityInfo, FormTemplate formTemplate) {
        final Panel panel = buildBase(activityInfo);
        panel.setItems(activityPanelBuilder.buildItems(activityInfo, formTemplate));
        return panel;
    }

    @Override
    public Panel buildPreview(ActivityInfo activityInfo) {
        // No tab wrapper or title is added here; the preview panel is returned exactly as
        // ActivityPanelBuilder builds it.
        return activityPanelBuilder.buildPreview(activityInfo);
    }

    @Override
    public Panel buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate) {
        return activityPanelBuilder.buildPreview(activityInfo, formTemplate);
    }

    private Panel buildBase(ActivityInfo activityInfo) {
        final Panel panel = tabBuilder.build("activity_tab_panel", buildTitle(activityInfo));
        // Auto overflow on the X axis lets wide item rows scroll horizontally instead of being
        // clipped.
        panel.setOverflowX(Overflow.AUTO);
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        // Picks Symulacja_zadania while a simulation is running and Zadanie otherwise.
        // formTranslator then resolves the key using the activity's information.
        final String titleBundleKey = SimulationUtils.isInSimulation() ? "Symulacja_zadania" : "Zadanie";
        return formTranslator.translateMessage(activityInfo, titleBundleKey);
    }
}
