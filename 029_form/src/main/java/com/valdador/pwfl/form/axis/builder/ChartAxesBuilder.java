/*
 * Turns a chart's axis config, activity info and series count into the list of axes the chart
 * draws.
 */
package com.valdador.pwfl.form.axis.builder;

import com.valdador.pwfl.form.axis.Axis;
import com.valdador.pwfl.form.template.ChartAxesConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface ChartAxesBuilder {

    List<Axis> build(ActivityInfo activityInfo, ChartAxesConfig axesConfig, int noOfSeries);

}
