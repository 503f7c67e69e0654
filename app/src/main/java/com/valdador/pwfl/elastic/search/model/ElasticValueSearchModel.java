package com.valdador.pwfl.elastic.search.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * The search of one indexed field: the terms it may match, the terms it must not match, whether
 * case counts and whether the terms bound a range.
 */
@Getter
@Builder
@AllArgsConstructor
public class ElasticValueSearchModel {

	private final String name;
	private final List<ElasticSearchSingleTerm> terms;
	private final List<ElasticSearchSingleTerm> negatedTerms;
	private final boolean ignoreCase;
	private final boolean range;
}
