/*
 * Builds the two axes of an upright chart. A category axis at the bottom is keyed on the name
 * field, and a numeric axis on the left covers one data field per series. Titles are run through
 * FormTranslator with the activity info, while grid and minimum from the config apply only to the
 * numeric axis. The returned list always puts the x axis first and the y axis second.
 */
package com.valdador.pwfl.form.axis.builder;

import com.valdador.pwfl.form.axis.Axis;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartAxesConfig;
import com.valdador.pwfl.form.util.enumeration.AxisType;
import com.valdador.pwfl.form.util.enumeration.Position;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("cartesianAxesBuilder")
public class CartesianAxesBuilderImpl implements ChartAxesBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public List<Axis> build(ActivityInfo activityInfo, ChartAxesConfig axesConfig, int noOfSeries) {
        List<Axis> axes = new ArrayList<Axis>();
        axes.add(buildXAxis(activityInfo, axesConfig));
        axes.add(buildYAxis(activityInfo, axesConfig, noOfSeries));
        return axes;
    }

    private Axis buildXAxis(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        Axis axis = new Axis();
        axis.setType(AxisType.CATEGORY);
        axis.setPosition(Position.BOTTOM);
        axis.setTitle(buildXAxisTitle(activityInfo, axesConfig));
        // The category axis reads each point's label from the single field name.
        axis.setFields(buildXAxisFields());
        return axis;
    }

    private String buildXAxisTitle(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        return formTranslator.translateChartText(activityInfo, axesConfig.getXAxisTitle());
    }

    private List<String> buildXAxisFields() {
        List<String> fields = new ArrayList<String>();
        fields.add("name");
        return fields;
    }

    private Axis buildYAxis(ActivityInfo activityInfo, ChartAxesConfig axesConfig, int noOfSeries) {
        Axis axis = new Axis();
        axis.setType(AxisType.NUMERIC);
        axis.setPosition(Position.LEFT);
        axis.setTitle(buildYAxisTitle(activityInfo, axesConfig));
        axis.setFields(buildYAxisFields(noOfSeries));
        // Grid and minimum are copied only onto the value axis; the category axis leaves them
        // null.
        axis.setGrid(axesConfig.getGrid());
        axis.setMinimum(axesConfig.getMinimum());
        return axis;
    }

    private String buildYAxisTitle(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        return formTranslator.translateChartText(activityInfo, axesConfig.getYAxisTitle());
    }

    /**
     * Field names follow the series index. With noOfSeries 3 the list is data0, data1, data2, and
     * a count of zero or less gives an empty list.
     */
    private List<String> buildYAxisFields(int noOfSeries) {
        List<String> fields = new ArrayList<String>();
        for (int seriesNo = 0; seriesNo < noOfSeries; seriesNo++) {
            fields.add(buildDataField(seriesNo));
        }
        return fields;
    }

    private String buildDataField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

}
