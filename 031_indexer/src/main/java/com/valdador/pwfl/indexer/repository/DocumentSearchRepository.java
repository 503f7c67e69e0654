package com.valdador.pwfl.indexer.repository;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.SortOptions;
import co.elastic.clients.elasticsearch._types.SortOrder;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch.core.CountRequest;
import co.elastic.clients.elasticsearch.core.SearchRequest;

import com.valdador.pwfl.elastic.search.model.ElasticSearchSort;
import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.model.AbstractDocumentModel;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.workflow.converter.SearchQueryConverter;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base repository class used to perform search on documents stored in elastic
 */
public abstract class DocumentSearchRepository {

  @Autowired
  protected SearchQueryConverter queryConverter;
  @Autowired
  private ElasticClient elasticClient;

  /**
   * Performs search on given index class by type of response model filtered by given query
   *
   * @param indexPrefix   {@link IndexPrefix} enum representing type of documents that will be fetched
   * @param query         {@link Query} filtering results that will be returned from elastic
   * @param responseModel class type of documents that will be returned
   * @return documents retrieved from elastic search and casted to responseModel type
   */
  protected List<? extends AbstractDocumentModel> searchByIndexAndQuery(IndexPrefix indexPrefix, Query query,
                                                                        Class<? extends AbstractDocumentModel> responseModel,
                                                                        int from, int size, List<ElasticSearchSort> sorters) {
    // The trailing "*" searches every index whose name starts with the prefix; from and size page
    // the hits.
    SearchRequest searchRequest = SearchRequest.of(
        builder -> builder.index(indexPrefix.getName() + "*").query(query)
            .from(from)
            .size(size)
            .sort(prepareSorters(sorters)));
    return elasticClient.search(searchRequest, responseModel);
  }

  /**
   * Sorters must not be null; an empty list adds no sort options. Sorters are applied in ascending
   * position order, so the lowest position is the primary sort key.
   */
  private List<SortOptions> prepareSorters(List<ElasticSearchSort> sorters) {
    List<ElasticSearchSort> sortedSorters = sorters.stream().sorted(Comparator.comparing(ElasticSearchSort::getPosition))
        .collect(Collectors.toList());

    // Any direction other than exactly "ASC" sorts descending. Documents missing the field come
    // first when ascending and last when descending.
    return sortedSorters.stream().map(
        sorter -> SortOptions.of(sortOptionsBuilder -> sortOptionsBuilder.field(fieldSortBuilder -> fieldSortBuilder
            .field(sorter.getFieldName())
            .order(sorter.getSortDirection().equals("ASC") ? SortOrder.Asc : SortOrder.Desc)
            .missing(FieldValue.of(sorter.getSortDirection().equals("ASC") ? "_first" : "_last"))))).collect(Collectors.toList());
  }

  /**
   * Counts documents stored in elastic of given index class filtered by given query
   *
   * @param indexPrefix {@link IndexPrefix} enum representing type of documents that will be counted
   * @param query       {@link Query} filtering documents that will be count from elastic
   * @return count of stored documents in given index
   */
  protected long countByIndexAndQuery(IndexPrefix indexPrefix, Query query) {
    // Counts across every index starting with the prefix, the same scope the search uses.
    CountRequest countRequest = CountRequest.of(
        builder -> builder.index(indexPrefix.getName() + "*").query(query));
    return elasticClient.count(countRequest);
  }

}
