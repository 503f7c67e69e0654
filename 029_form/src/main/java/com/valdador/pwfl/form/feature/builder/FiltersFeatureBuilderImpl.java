/*
 * Builds a FiltersFeature for a grid. The menu label comes from FormTranslator for the given
 * activity, and each data index gets one filter from the injected string filter builder, in input
 * order. Both collaborators are field-injected by Spring, so they are null outside a managed bean.
 */
package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.component.gadget.variableset.Filter;
import com.valdador.pwfl.form.component.gadget.variableset.builder.FilterBuilder;
import com.valdador.pwfl.form.feature.FiltersFeature;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("filtersFeatureBuilder")
public class FiltersFeatureBuilderImpl implements FiltersFeatureBuilder {

	@Autowired
	@Qualifier("stringFilterBuilder")
	private FilterBuilder stringFilterBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public FiltersFeature build(ActivityInfo activityInfo, List<String> dataIndexes) {
		FiltersFeature feature = new FiltersFeature();
		// These two settings are the same for every feature built here: autoReload is on and local
		// is off.
		feature.setAutoReload(true);
		feature.setLocal(false);
		feature.setMenuFilterText(buildMenuFilterText(activityInfo));
		feature.setFilters(buildFilters(dataIndexes));
		return feature;
	}

	private String buildMenuFilterText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Filtry");
	}

	/**
	 * Produces one filter per data index, keeping the input order; an empty list gives an empty
	 * filter list, and a null list throws NullPointerException.
	 */
	private List<Filter> buildFilters(List<String> dataIndexes) {
		List<Filter> filters = new ArrayList<Filter>();
		for (String dataIndex : dataIndexes) {
			filters.add(buildFilter(dataIndex));
		}
		return filters;
	}

	private Filter buildFilter(String dataIndex) {
		return stringFilterBuilder.build(dataIndex);
	}
	
}
