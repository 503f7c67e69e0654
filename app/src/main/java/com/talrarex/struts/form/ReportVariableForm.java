package com.talrarex.struts.form;

import com.talrarex.database.ReportVariableTable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One variable of a report's definition as the report forms send it: its name, the name shown,
 * sorting, position, whether it is shown or grouped, its aggregates, and a value (a condition, or a
 * Jasper parameter's value or type).
 */
@Getter
@Setter
@NoArgsConstructor
public class ReportVariableForm {

	private String name;
	private String viewname;
	private String sortType;
	private String position;
	private String active;
	private String grouped;
	private String sum;
	private String avg;
	private String min;
	private String max;
	private String count;
	private String value;

	public ReportVariableForm(ReportVariableTable variable) {
		name = variable.getName();
		viewname = variable.getViewname();
		sortType = variable.getSortType();
		position = variable.getPosition();
		active = variable.getActive();
		grouped = variable.getGrouped();
		sum = variable.getSum();
		avg = variable.getAvg();
		min = variable.getMin();
		max = variable.getMax();
		count = variable.getCount();
	}
}
