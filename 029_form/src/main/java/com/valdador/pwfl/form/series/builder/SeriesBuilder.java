/*
 * Common build contract letting callers pick a series builder by chart type and get back a Series.
 */
package com.valdador.pwfl.form.series.builder;

import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SeriesBuilder {

    public Series build(ActivityInfo activityInfo, ChartSeriesConfig config, int seriesNo);

}
