package com.valdador.pwfl.indexer.repository;

import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.indexer.model.AbstractDocumentModel;

import java.util.List;

/**
 * Interface for objects used to communicate with elastic
 */
public interface SearchRepository {

  /**
   * Queries elastic to return filtered documents based on given {@link ElasticSearchModel}
   *
   * @param searchModel {@link ElasticSearchModel} used to translate to a query and filter
   *                    results that will be returned from elastic
   * @param from        first result to be returned
   * @param size        max results number in single response
   * @return list of documents that fulfil given {@link ElasticSearchModel}
   */
  List<? extends AbstractDocumentModel> search(ElasticSearchModel searchModel, int from, int size);

  /**
   * Counts documents stored in elastic that matching given {@link ElasticSearchModel}
   *
   * @param searchModel {@link ElasticSearchModel} used to translate to a query and filter documents
   *                    that will be count from elastic
   * @return count of documents that fulfil given {@link ElasticSearchModel}
   */
  long count(ElasticSearchModel searchModel);
}
