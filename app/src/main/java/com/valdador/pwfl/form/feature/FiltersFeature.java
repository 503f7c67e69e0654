package com.valdador.pwfl.form.feature;

import com.valdador.pwfl.form.component.gadget.variableset.Filter;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Grid feature "filters": one column filter per column, with the text of the filter menu.
 */
@Getter
@Setter
public class FiltersFeature extends GridFeature {

	private Boolean autoReload;
	private Boolean local;
	private String menuFilterText;
	private List<Filter> filters;

	public FiltersFeature() {
		super("filters");
	}

}
