/*
 * Holds the settings of a chart component: animation flag, background, inset padding, axes, legend
 * and series. Each field has a plain getter and setter with no checks, so each stays null until it
 * is set.
 */
package com.valdador.pwfl.form.component.chart;

import com.valdador.pwfl.form.axis.Axis;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.series.Series;
import com.valdador.pwfl.form.util.object.ChartLegend;

import java.util.List;

public class Chart extends Component {

	private Boolean animate;
	/**
	 * Typed as Object, so any value passes through unchecked.
	 */
	private Object background;
	private Integer insetPadding;
	/**
	 * The setters store the caller's list reference as given, so later changes to that list show
	 * here.
	 */
	private List<Axis> axes;
	private ChartLegend legend;
	private List<Series> series;
	
	public Chart() {
		super("chart");
	}

	/**
	 * The public constructor fixes the type string to chart, and subclasses pass their own type
	 * string through this one.
	 */
	protected Chart(String xtype) {
		super(xtype);
	}

	public Boolean getAnimate() {
		return animate;
	}
	
	public void setAnimate(Boolean animate) {
		this.animate = animate;
	}
	
	public Object getBackground() {
		return background;
	}

	public void setBackground(Object background) {
		this.background = background;
	}

	public Integer getInsetPadding() {
		return insetPadding;
	}

	public void setInsetPadding(Integer insetPadding) {
		this.insetPadding = insetPadding;
	}

	public List<Axis> getAxes() {
		return axes;
	}

	public void setAxes(List<Axis> axes) {
		this.axes = axes;
	}

	public ChartLegend getLegend() {
		return legend;
	}

	public void setLegend(ChartLegend legend) {
		this.legend = legend;
	}

	public List<Series> getSeries() {
		return series;
	}

	public void setSeries(List<Series> series) {
		this.series = series;
	}

}
