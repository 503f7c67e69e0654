/*
 * Builds the axes for a sideways chart, the mirror image of the cartesian builder. The numeric
 * axis sits at the bottom and holds one data field per series, and the category axis sits on the
 * left keyed on name. Titles pass through FormTranslator with the activity info, and grid and
 * minimum from the config go only on the numeric axis. The returned list puts the bottom axis
 * first and the left axis second.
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

@Builder("inverseCartesianAxesBuilderImpl")
public class InverseCartesianAxesBuilderImpl implements ChartAxesBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public List<Axis> build(ActivityInfo activityInfo, ChartAxesConfig axesConfig, int noOfSeries) {
        List<Axis> axes = new ArrayList<Axis>();
        axes.add(buildXAxis(activityInfo, axesConfig, noOfSeries));
        axes.add(buildYAxis(activityInfo, axesConfig));
        return axes;
    }

    private Axis buildXAxis(ActivityInfo activityInfo, ChartAxesConfig axesConfig, int noOfSeries) {
        Axis axis = new Axis();
        axis.setType(AxisType.NUMERIC);
        axis.setPosition(Position.BOTTOM);
        axis.setTitle(buildXAxisTitle(activityInfo, axesConfig));
        // With noOfSeries 2 the fields are data0 and data1; a count of zero or less leaves the
        // list empty, giving an axis with no data fields.
        axis.setFields(buildXAxisFields(noOfSeries));
        // Grid and minimum are set only here; the left category axis keeps them null.
        axis.setGrid(axesConfig.getGrid());
        axis.setMinimum(axesConfig.getMinimum());
        return axis;
    }

    private String buildXAxisTitle(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        return formTranslator.translateChartText(activityInfo, axesConfig.getXAxisTitle());
    }

    private List<String> buildXAxisFields(int noOfSeries) {
        List<String> fields = new ArrayList<String>();
        for (int seriesNo = 0; seriesNo < noOfSeries; seriesNo++) {
            fields.add(buildDataField(seriesNo));
        }
        return fields;
    }

    private String buildDataField(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }

    private Axis buildYAxis(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        Axis axis = new Axis();
        axis.setType(AxisType.CATEGORY);
        axis.setPosition(Position.LEFT);
        axis.setTitle(buildYAxisTitle(activityInfo, axesConfig));
        axis.setFields(buildYAxisFields());
        return axis;
    }

    private String buildYAxisTitle(ActivityInfo activityInfo, ChartAxesConfig axesConfig) {
        return formTranslator.translateChartText(activityInfo, axesConfig.getYAxisTitle());
    }

    /**
     * This axis uses the same single name field as the cartesian builder's bottom axis, but on the
     * vertical side.
     */
    private List<String> buildYAxisFields() {
        List<String> fields = new ArrayList<String>();
        fields.add("name");
        return fields;
    }

}
