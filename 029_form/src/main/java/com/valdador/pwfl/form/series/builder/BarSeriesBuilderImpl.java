/*
 * Builds a bar chart series from one chart series config and its position number. The type, value
 * axis, highlighting, category field and label layout are fixed. Only the data key, the tooltip
 * flag and the translated title depend on the inputs. The data key ties the bars and their labels
 * to the same "dataN" column.
 */
package com.valdador.pwfl.form.series.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.series.BarSeries;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.enumeration.AxisValueBind;
import com.valdador.pwfl.form.util.enumeration.Orientation;
import com.valdador.pwfl.form.util.enumeration.SeriesDisplay;
import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.SeriesLabel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("barSeriesBuilder")
public class BarSeriesBuilderImpl implements SeriesBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Series build(ActivityInfo activityInfo, ChartSeriesConfig config, int seriesNo) {
        BarSeries series = new BarSeries();
        series.setType(SeriesType.BAR);
        // Bar values are bound to the bottom axis, where the column builder sets no axis at all.
        series.setAxis(AxisValueBind.BOTTOM);
        series.setHighlight(true);
        // Every series reads its category from the shared "name" field.
        series.setXField("name");
        series.setYField(buildYField(seriesNo));
        series.setLabel(buildLabel(seriesNo));
        series.setShowTips(config.getShowTips());
        series.setTitle(buildTitle(activityInfo, config));
        return series;
    }

    /**
     * Wraps the one data key in a list because yField takes a list of keys.
     */
    private List<String> buildYField(int seriesNo) {
        List<String> yField = new ArrayList<>();
        yField.add(buildDataField(seriesNo));
        return yField;
    }

    /**
     * Turns the series number into its data key; seriesNo 2 gives "data2". The y field and the
     * label both use this key, so they stay on the same column.
     */
    private String buildDataField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

    private SeriesLabel buildLabel(int seriesNo) {
        SeriesLabel label = new SeriesLabel();
        label.setDisplay(SeriesDisplay.INSIDE_END);
        label.setContrast(true);
        label.setField(buildDataField(seriesNo));
        // The label is horizontal to match the horizontal bars; the column builder uses vertical
        // instead.
        label.setOrientation(Orientation.HORIZONTAL);
        return label;
    }

    private String buildTitle(ActivityInfo activityInfo, ChartSeriesConfig config) {
        // The title is not copied as given but passed through the form translator, together with
        // the activity context.
        return formTranslator.translateChartText(activityInfo, config.getTitle());
    }

}
