package com.valdador.pwfl.elastic.search.model;

/**
 * The bound a term of a range search gives: from (GT) or up to (LT) its value.
 */
public enum ElasticSearchOperator {
	GT, LT
}
