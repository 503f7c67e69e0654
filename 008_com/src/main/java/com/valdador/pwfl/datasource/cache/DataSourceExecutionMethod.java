/*
 * Four execution variants: plain or counted data, each with or without filters, all paginated.
 */
package com.valdador.pwfl.datasource.cache;

public enum DataSourceExecutionMethod {

	EXECUTE_PARAMETERS_PAGINATION,

	EXECUTE_PARAMETERS_FILTERS_PAGINATION,

	GET_COUNTED_DATA_PARAMETERS_PAGINATION,

	GET_COUNTED_DATA_PARAMETERS_FILTERS_PAGINATION;
}
