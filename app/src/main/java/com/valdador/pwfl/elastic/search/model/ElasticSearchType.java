package com.valdador.pwfl.elastic.search.model;

/**
 * How a term matches: all its words (EXACT), a pattern with * and ? (WILDCARD), a regular expression (REGEXP).
 */
public enum ElasticSearchType {
	EXACT, WILDCARD, REGEXP
}
