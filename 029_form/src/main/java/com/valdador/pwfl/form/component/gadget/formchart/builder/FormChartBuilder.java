/*
 * Contract for turning an activity's info and a chart configuration into a FormChart component,
 * implemented by FormChartBuilderImpl.
 */
package com.valdador.pwfl.form.component.gadget.formchart.builder;

import com.valdador.pwfl.form.component.gadget.formchart.FormChart;
import com.valdador.pwfl.form.template.ChartConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FormChartBuilder {

	FormChart build(ActivityInfo activityInfo, ChartConfig config);

}
