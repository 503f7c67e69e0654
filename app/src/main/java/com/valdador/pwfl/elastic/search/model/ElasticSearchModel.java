package com.valdador.pwfl.elastic.search.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * A search of the index: the searched fields of processes, of activities and of variables, all of
 * which must match, and the sorts of the results.
 */
@Getter
@Builder
@AllArgsConstructor
public class ElasticSearchModel {

	private final List<ElasticValueSearchModel> process;
	private final List<ElasticValueSearchModel> activity;
	private final List<ElasticValueSearchModel> variables;
	@Builder.Default
	private final List<ElasticSearchSort> sorters = new ArrayList<>();
}
