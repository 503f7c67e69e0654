/*
 * Assembles a FormChart from a chart configuration and activity info. Fixed styling, the data
 * loader and the process and activity ids are copied onto the chart. Fields, axes and series are
 * then all derived from the same ordered list of series configs. Each config's type string is
 * mapped to a SeriesType, which picks the series builder for that entry, the axes builder for the
 * first axis-bearing entry, and a larger inset padding when any entry is a pie. Fields are a name
 * column followed by one data column per series, numbered to match the series positions passed to
 * the series builders.
 */
package com.valdador.pwfl.form.component.gadget.formchart.builder;

import com.valdador.pwfl.form.axis.Axis;
import com.valdador.pwfl.form.axis.builder.ChartAxesBuilder;
import com.valdador.pwfl.form.component.gadget.formchart.FormChart;
import com.valdador.pwfl.form.constant.ChartDefaults;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.series.builder.SeriesBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.ChartConfig;
import com.valdador.pwfl.form.template.ChartLegendConfig;
import com.valdador.pwfl.form.template.ChartSeriesConfig;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ChartLegend;
import com.valdador.pwfl.form.util.object.SVGStyle;
import com.valdador.pwfl.form.util.object.builder.ChartLegendBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("formChartBuilder")
public class FormChartBuilderImpl implements FormChartBuilder {

	/**
	 * The two axes builders are used only by buildAxes: the inverse one for a bar series, the
	 * cartesian one for column and line series.
	 */
	@Autowired
	@Qualifier("cartesianAxesBuilder")
	private ChartAxesBuilder cartesianAxesBuilder;

	@Autowired
	@Qualifier("inverseCartesianAxesBuilderImpl")
	private ChartAxesBuilder inverseCartesianAxesBuilderImpl;

	/**
	 * One series builder per SeriesType handled in buildOneSeries; each is given the series'
	 * zero-based position in the config list.
	 */
	@Autowired
	@Qualifier("barSeriesBuilder")
	private SeriesBuilder barSeriesBuilder;

	@Autowired
	@Qualifier("columnSeriesBuilder")
	private SeriesBuilder columnSeriesBuilder;

	@Autowired
	@Qualifier("lineSeriesBuilder")
	private SeriesBuilder lineSeriesBuilder;

	@Autowired
	@Qualifier("pieSeriesBuilder")
	private SeriesBuilder pieSeriesBuilder;

	@Autowired
	private ChartLegendBuilder chartLegendBuilder;

	@Override
	public FormChart build(ActivityInfo activityInfo, ChartConfig config) {
		FormChart chart = new FormChart();
		chart.setAnimate(config.getAnimate());
		chart.setBackground(buildBackground());
		chart.setInsetPadding(buildInsetPadding(config));
		chart.setShadow(true);
		chart.setDataLoader(config.getDataLoader());
		chart.setProcessId(activityInfo.getProcessId());
		chart.setActivityId(activityInfo.getActivityId());
		chart.setFields(buildFields(config));
		chart.setAxes(buildAxes(activityInfo, config));
		chart.setSeries(buildSeries(activityInfo, config));
		// The legend is left unset unless the config's show flag is on, and the legend config is
		// read only in that case.
		if (config.getShowLegend()) {
			chart.setLegend(buildLegend(config.getLegendConfig()));
		}
		return chart;
	}

	private SVGStyle buildBackground() {
		SVGStyle background = new SVGStyle();
		background.setFill(ChartDefaults.BACKGROUND_COLOR);
		return background;
	}

	/**
	 * Returns the pie padding as soon as any series config is PIE, even when other series are bars
	 * or lines; a null or empty series list gives the default padding.
	 */
	private Integer buildInsetPadding(ChartConfig config) {
		List<ChartSeriesConfig> seriesConfigs = config.getSeriesConfigs();
		if (CollectionUtils.isNotEmpty(seriesConfigs)) {
			for (ChartSeriesConfig seriesConfig : seriesConfigs) {
				SeriesType type = buildSeriesType(seriesConfig);
				if (type.equals(SeriesType.PIE)) {
					return ChartDefaults.PIE_CHART_INSET_PADDING;
				}
			}
		}
		return ChartDefaults.INSET_PADDING;
	}

	/**
	 * 0 -> name 1 -> data0 2 -> data1 etc.
	 */
	private List<Field> buildFields(ChartConfig config) {
		List<Field> fields = new ArrayList<Field>();
		// The name column is typed STRING and each data column FLOAT, so a row holds one label and
		// one number per series; two series give name, data0, data1.
		fields.add(buildNameField());
		List<ChartSeriesConfig> seriesConfigs = config.getSeriesConfigs();
		if (CollectionUtils.isNotEmpty(seriesConfigs)) {
			int noOfSeries = seriesConfigs.size();
			for (int seriesNo = 0; seriesNo < noOfSeries; seriesNo++) {
				fields.add(buildDataField(seriesNo));
			}
		}
		return fields;
	}

	private Field buildNameField() {
		Field field = new Field();
		field.setName("name");
		field.setType(FieldType.STRING.getName());
		return field;
	}

	private Field buildDataField(int seriesNo) {
		Field field = new Field();
		field.setName(buildDataFieldName(seriesNo));
		field.setType(FieldType.FLOAT.getName());
		return field;
	}

	/**
	 * The number is zero-based and matches seriesNo in buildSeries, so series 0 pairs with data0
	 * and series 1 with data1.
	 */
	private String buildDataFieldName(int seriesNo) {
		return "data" + String.valueOf(seriesNo);
	}

	/**
	 * Depending on the type of the first bar, column or line series a correct
	 * type of axes are built for the chart. Other series types are skipped.
	 */
	private List<Axis> buildAxes(ActivityInfo activityInfo, ChartConfig config) {
		List<ChartSeriesConfig> seriesConfigs = config.getSeriesConfigs();
		if (CollectionUtils.isNotEmpty(seriesConfigs)) {
			// Counts every series, pie ones included, and this total is what the axes builder
			// receives.
			int noOfSeries = seriesConfigs.size();
			for (ChartSeriesConfig seriesConfig : seriesConfigs) {
				SeriesType type = buildSeriesType(seriesConfig);
				switch (type) {
				case BAR:
					return inverseCartesianAxesBuilderImpl.build(activityInfo,
							config.getAxesConfig(), noOfSeries);
				case COLUMN:
				case LINE:
					return cartesianAxesBuilder.build(activityInfo,
							config.getAxesConfig(), noOfSeries);
				// Pie entries fall through to the next config, so a later bar, column or line
				// entry can still decide the axes.
				case PIE:
				default:
					break;
				}
			}
		}
		// no axes in case of pie charts
		return null;
	}

	/**
	 * Maps the config's type string through SeriesType.getByName; every caller switches on or
	 * compares the result.
	 */
	private SeriesType buildSeriesType(ChartSeriesConfig config) {
		return SeriesType.getByName(config.getType());
	}

	private List<Series> buildSeries(ActivityInfo activityInfo,
			ChartConfig config) {
		List<Series> series = new ArrayList<Series>();
		List<ChartSeriesConfig> seriesConfigs = config.getSeriesConfigs();
		if (CollectionUtils.isNotEmpty(seriesConfigs)) {
			// Position in the config list, starting at 0, kept in step with the loop so it lines
			// up with the dataN field names.
			int seriesNo = 0;
			for (ChartSeriesConfig chartSeriesConfig : seriesConfigs) {
				series.add(buildOneSeries(activityInfo, chartSeriesConfig,
						seriesNo));
				seriesNo++;
			}
		}
		return series;
	}

	private Series buildOneSeries(ActivityInfo activityInfo,
			ChartSeriesConfig config, int seriesNo) {
		SeriesType type = buildSeriesType(config);
		switch (type) {
		case BAR:
			return barSeriesBuilder.build(activityInfo, config, seriesNo);
		case COLUMN:
			return columnSeriesBuilder.build(activityInfo, config, seriesNo);
		case LINE:
			return lineSeriesBuilder.build(activityInfo, config, seriesNo);
		case PIE:
			return pieSeriesBuilder.build(activityInfo, config, seriesNo);
		default:
			break;
		}
		return null;
	}

	private ChartLegend buildLegend(ChartLegendConfig config) {
		return chartLegendBuilder.build(config);
	}

}
