package com.valdador.pwfl.form.series;

import com.valdador.pwfl.form.util.enumeration.AxisValueBind;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Series drawn against two axes: bar, column and line.
 */
@Getter
@Setter
public class CartesianSeries extends Series {

	private AxisValueBind axis;
	private String title;
	private String xField;
	private List<String> yField;

}
