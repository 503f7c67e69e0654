/*
 * Builds a pie chart series. It uses a single data field instead of x and y fields, and it has no
 * axis and no title, so no translator is injected. The series always shows in the legend with
 * rotated contrast labels. The donut value is checked before use, and anything missing or not
 * positive falls back to the NO_DONUT default.
 */
package com.valdador.pwfl.form.series.builder;

import com.valdador.pwfl.form.constant.ChartDefaults;
import com.valdador.pwfl.form.series.PieSeries;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.enumeration.SeriesDisplay;
import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.SeriesLabel;

@Builder("pieSeriesBuilder")
public class PieSeriesBuilderImpl implements SeriesBuilder {

    @Override
    public Series build(ActivityInfo activityInfo, ChartSeriesConfig config, int seriesNo) {
        PieSeries series = new PieSeries();
        series.setType(SeriesType.PIE);
        series.setHighlight(true);
        // The pie reads its slice values from "dataN", the same key scheme the other builders use.
        series.setField(buildField(seriesNo));
        series.setShowInLegend(true);
        series.setDonut(buildDonut(config));
        series.setLabel(buildLabel());
        series.setShowTips(config.getShowTips());
        return series;
    }

    private String buildField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

    /**
     * For example, a donut of 30 is passed on unchanged, while null, 0 or -5 all fall back to
     * ChartDefaults.NO_DONUT.
     */
    private Object buildDonut(ChartSeriesConfig config) {
        Integer donut = config.getDonut();
        if (donutUsed(donut)) {
            return donut;
        } else {
            return ChartDefaults.NO_DONUT;
        }
    }

    private boolean donutUsed(Integer donut) {
        // The null check comes first, so the unboxing in the comparison never sees null.
        return donut != null && donut > 0;
    }

    /**
     * The label sets no data field, unlike the bar and column labels; only display, contrast and
     * font are given.
     */
    private SeriesLabel buildLabel() {
        SeriesLabel label = new SeriesLabel();
        label.setDisplay(SeriesDisplay.ROTATE);
        label.setContrast(true);
        label.setFont("16px 'Trebuchet MS', Helvetica, sans-serif");
        return label;
    }

}
