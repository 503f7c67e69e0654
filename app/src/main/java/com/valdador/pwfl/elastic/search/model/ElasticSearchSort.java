package com.valdador.pwfl.elastic.search.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * A sort of the results by an indexed field ("ASC" or else descending); the lowest position sorts first.
 */
@Getter
@Builder
@AllArgsConstructor
public class ElasticSearchSort {

	private final String fieldName;
	private final String sortDirection;
	private final Integer position;
}
