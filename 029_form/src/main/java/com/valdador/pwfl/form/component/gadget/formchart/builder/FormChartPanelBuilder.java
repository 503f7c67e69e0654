/*
 * Contract for producing a Panel that hosts a chart built from an activity's info and a chart
 * configuration.
 */
package com.valdador.pwfl.form.component.gadget.formchart.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.ChartConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FormChartPanelBuilder {

	Panel build(ActivityInfo activityInfo, ChartConfig config);

}
