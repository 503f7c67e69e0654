/*
 * Settings shared by all chart series, passed to the concrete builders and subclasses. The series
 * type is kept as the plain name string and mapped back to the enum on read.
 */
package com.valdador.pwfl.form.series;

import com.valdador.pwfl.form.util.enumeration.SeriesType;
import com.valdador.pwfl.form.util.object.SeriesLabel;

public class Series {

	private Object highlight;
	private SeriesLabel label;
	private Boolean showInLegend;
	private Boolean showTips;
	private String type;

	public Object getHighlight() {
		return highlight;
	}

	public void setHighlight(Object highlight) {
		this.highlight = highlight;
	}

	public SeriesLabel getLabel() {
		return label;
	}

	public void setLabel(SeriesLabel label) {
		this.label = label;
	}

	public Boolean getShowInLegend() {
		return showInLegend;
	}

	public void setShowInLegend(Boolean showInLegend) {
		this.showInLegend = showInLegend;
	}

	public Boolean getShowTips() {
		return showTips;
	}

	public void setShowTips(Boolean showTips) {
		this.showTips = showTips;
	}

	public SeriesType getType() {
		// Each read converts the stored name back through SeriesType.getByName.
		return SeriesType.getByName(type);
	}

	public void setType(SeriesType seriesType) {
		// A null argument is ignored, so any type set earlier is kept rather than cleared.
		if (seriesType != null) {
			type = seriesType.getName();
		}
	}
}
