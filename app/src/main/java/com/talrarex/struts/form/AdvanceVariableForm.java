package com.talrarex.struts.form;

import com.talrarex.database.AdvanceSearchVariableTable;

import lombok.Getter;
import lombok.Setter;

/**
 * One field of the advanced process search form, at its fixed slot: its name, the label shown,
 * the value searched (value2 ends a range), whether its column is shown ("on"), at which position,
 * sorted how, whether case is ignored ("on"), and whether a view shows and locks its filter.
 */
@Getter
@Setter
public class AdvanceVariableForm {

	private String name;
	private String viewname;
	private String value;
	private String value2;
	private String active;
	private String position;
	private String sortType;
	private String searchMode;
	private String upperCase;
	private String showFilter;
	private String disableFilter;

	/** The field as a search view keeps it among its variables. */
	public static AdvanceVariableForm from(AdvanceSearchVariableTable variable) {
		AdvanceVariableForm field = new AdvanceVariableForm();
		field.setName(variable.getName());
		field.setValue(variable.getValue());
		field.setValue2(variable.getValue2());
		field.setActive(variable.getActive());
		field.setPosition(variable.getPosition());
		field.setSortType(variable.getSortType());
		field.setUpperCase(variable.getUppercase());
		field.setSearchMode(variable.getSearchMode() == null ? null : variable.getSearchMode().name());
		return field;
	}
}
