/*
 * Builds a line chart series bound to the left axis. The fill and smoothing flags are copied
 * straight from the config. The data key "dataN" comes from the series number. Unlike the bar and
 * column builders, it attaches no label, so only tooltips and the translated title describe the
 * values.
 */
package com.valdador.pwfl.form.series.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.series.LineSeries;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.enumeration.AxisValueBind;
import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("lineSeriesBuilder")
public class LineSeriesBuilderImpl implements SeriesBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Series build(ActivityInfo activityInfo, ChartSeriesConfig config, int seriesNo) {
        LineSeries series = new LineSeries();
        series.setType(SeriesType.LINE);
        series.setAxis(AxisValueBind.LEFT);
        series.setHighlight(true);
        // The config values are copied as they are, so a null fill or smooth in the config stays
        // null on the series.
        series.setFill(config.getFillArea());
        series.setSmooth(config.getSmoothLine());
        series.setXField("name");
        series.setYField(buildYField(seriesNo));
        series.setShowTips(config.getShowTips());
        series.setTitle(buildTitle(activityInfo, config));
        return series;
    }

    /**
     * The list holds just the one "dataN" key for this series.
     */
    private List<String> buildYField(int seriesNo) {
        List<String> yField = new ArrayList<>();
        yField.add(buildDataField(seriesNo));
        return yField;
    }

    private String buildDataField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

    /**
     * The translator turns the config title into the text for the activity's context.
     */
    private String buildTitle(ActivityInfo activityInfo, ChartSeriesConfig config) {
        return formTranslator.translateChartText(activityInfo, config.getTitle());
    }
    
}
