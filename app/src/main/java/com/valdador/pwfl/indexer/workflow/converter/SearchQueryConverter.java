package com.valdador.pwfl.indexer.workflow.converter;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;

import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;

/**
 * Turns a search model into the query sent to Elasticsearch.
 */
public interface SearchQueryConverter {

	Query convert(ElasticSearchModel elasticSearchModel);
}
