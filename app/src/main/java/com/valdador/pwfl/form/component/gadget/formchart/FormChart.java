package com.valdador.pwfl.form.component.gadget.formchart;

import com.valdador.pwfl.form.component.chart.Chart;
import com.valdador.pwfl.form.data.Field;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * Chart gadget of a form, drawn from a variable set or a data chooser.
 */
@Getter
@Setter
public class FormChart extends Chart {

	private String activityId;
	private String dataLoader;
	private List<Field> fields;
	private String processId;

	public FormChart() {
		super("formchart");
	}

	protected FormChart(String xtype) {
		super(xtype);
	}

}
