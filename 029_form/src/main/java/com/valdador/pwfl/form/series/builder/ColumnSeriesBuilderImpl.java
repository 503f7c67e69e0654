/*
 * Builds a column chart series. It matches the bar builder except for two points: it binds no
 * axis, and its labels are vertical. The data key "dataN" comes from the series number and feeds
 * both the y field and the label, the tooltip flag comes from the config, and the title is
 * translated.
 */
package com.valdador.pwfl.form.series.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.series.ColumnSeries;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.enumeration.Orientation;
import com.valdador.pwfl.form.util.enumeration.SeriesDisplay;
import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.SeriesLabel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("columnSeriesBuilder")
public class ColumnSeriesBuilderImpl implements SeriesBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Series build(ActivityInfo activityInfo, ChartSeriesConfig config, int seriesNo) {
        ColumnSeries series = new ColumnSeries();
        // The axis is never set here, so it keeps whatever default the cartesian series has.
        series.setType(SeriesType.COLUMN);
        series.setHighlight(true);
        series.setXField("name");
        series.setYField(buildYField(seriesNo));
        series.setLabel(buildLabel(seriesNo));
        series.setShowTips(config.getShowTips());
        series.setTitle(buildTitle(activityInfo, config));
        return series;
    }

    private List<String> buildYField(int seriesNo) {
        List<String> yField = new ArrayList<>();
        yField.add(buildDataField(seriesNo));
        return yField;
    }

    /**
     * Series number 0 gives "data0"; the number is used as given, with no offset.
     */
    private String buildDataField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

    private SeriesLabel buildLabel(int seriesNo) {
        SeriesLabel label = new SeriesLabel();
        // INSIDE_END with contrast places the value just inside the top end of each column.
        label.setDisplay(SeriesDisplay.INSIDE_END);
        label.setContrast(true);
        label.setField(buildDataField(seriesNo));
        // Vertical orientation lines the text up with the upright columns.
        label.setOrientation(Orientation.VERTICAL);
        return label;
    }

    private String buildTitle(ActivityInfo activityInfo, ChartSeriesConfig config) {
        return formTranslator.translateChartText(activityInfo, config.getTitle());
    }

}
