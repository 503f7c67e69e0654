package com.valdador.pwfl.elastic.search.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * One searched value with its match type and, in a range search, its bound.
 */
@Getter
@Builder
@AllArgsConstructor
public class ElasticSearchSingleTerm {

	private final String value;
	private final ElasticSearchType elasticSearchType;
	private final ElasticSearchOperator elasticSearchOperator;
}
