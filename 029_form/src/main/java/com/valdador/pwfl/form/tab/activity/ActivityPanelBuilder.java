/*
 * Produces activity form content: item lists, a preview panel and a mobile panel, each with an
 * overload that takes an explicit FormTemplate. ActivityTabBuilderImpl puts the item lists into
 * its tab and passes preview requests straight through.
 */
package com.valdador.pwfl.form.tab.activity;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface ActivityPanelBuilder {

    List<Component> buildItems(ActivityInfo activityInfo);
    List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate);
    Panel buildPreview(ActivityInfo activityInfo);
    Panel buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate);
    Panel buildMobile(ActivityInfo activityInfo);
    Panel buildMobile(ActivityInfo activityInfo, FormTemplate formTemplate);
}
