/*
 * Writes documents into Elasticsearch in batches and deletes stale ones. index maps each document
 * to an ElasticDocumentModel and passes the list to indexBatch. indexBatch sends it through the
 * ElasticClient in partitions of batchSize, and when a request is too large it halves that size
 * and retries only the unsent documents.
 */
package com.valdador.pwfl.indexer.repository;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch.core.DeleteByQueryRequest;

import com.google.common.collect.Lists;
import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;
import com.valdador.pwfl.indexer.exception.IndexingBatchSizeTooLargeException;
import com.valdador.pwfl.indexer.exception.IndexingException;
import com.valdador.pwfl.indexer.exception.IndexingRequestEntityTooLargeException;
import com.valdador.pwfl.indexer.model.AbstractDocument;
import com.valdador.pwfl.indexer.model.IndexPrefix;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base repository class used by IndexingRepository
 */
public abstract class AbstractIndexingRepository<T extends AbstractDocument> {

  private static final Logger log = LoggerFactory.getLogger(AbstractIndexingRepository.class);
  private static final int DEFAULT_BATCH_SIZE = 10000;
  private final ElasticClient elasticClient;
  /**
   * Shrinks on each too-large retry and is never restored here, so later calls keep the smaller
   * size.
   */
  protected int batchSize;

  protected AbstractIndexingRepository(ElasticClient elasticClient) {
    this.elasticClient = elasticClient;
    this.batchSize = DEFAULT_BATCH_SIZE;
  }

  /**
   * Translates given list of objects to {@link ElasticDocumentModel} and index them into elastic instance using {@link ElasticClient}
   *
   * @param documents list of objects that extend {@link AbstractDocument}
   * @throws IndexingException when indexing of objects fails
   */
  @SneakyThrows
  public void index(List<T> documents) {
    // An empty list returns before logging or any client call.
    if (documents.isEmpty()) {
      return;
    }
    log.info("Indexing " + documents.size() + " documents");

    List<ElasticDocumentModel> mappedDocuments = documents.stream()
        .map(AbstractDocument::toDocument)
        .collect(Collectors.toList());
    indexBatch(mappedDocuments);
  }

  @SneakyThrows
  protected void indexBatch(List<ElasticDocumentModel> mappedDocuments) {
    // This copy drops each batch once it is sent, so a retry resends only the documents not yet
    // indexed.
    List<ElasticDocumentModel> mappedDocumentsWithoutIndexed = new ArrayList<>(mappedDocuments);
    try {
      List<List<ElasticDocumentModel>> batches = Lists.partition(mappedDocuments, this.batchSize);
      for (List<ElasticDocumentModel> elasticDocumentModels : batches) {
        this.elasticClient.index(elasticDocumentModels);
        mappedDocumentsWithoutIndexed.removeAll(elasticDocumentModels);
      }
    } catch (IndexingRequestEntityTooLargeException e) {
      log.warn("Indexing batch size: " + this.batchSize + " is too large");
      if (this.batchSize == 1) {
        throw new IndexingBatchSizeTooLargeException("Indexing batch size has reached the minimum value");
      }
      // Integer halving: 10000 becomes 5000, then 2500, and 3 becomes 1. With 25000 documents, if
      // the second 10000 batch is too large, the first batch is already removed and the remaining
      // 15000 are retried as three batches of 5000.
      batchSize = batchSize / 2;
      indexBatch(mappedDocumentsWithoutIndexed);
    } catch (Exception e) {
      throw new IndexingException("Error during indexing documents", e);
    }
  }

  /**
   * Deletes documents in every index whose name starts with the prefix and whose indexingId field
   * does not match the given id, leaving those tagged with that id. It returns the count the
   * client reports.
   */
  protected Long deleteDocumentsByIndexPrefix(IndexPrefix indexPrefix, String indexingId) {
    DeleteByQueryRequest deleteByQueryRequest = DeleteByQueryRequest.of(
        builder -> builder.index(indexPrefix.getName() + "*").query(
            query -> query.bool(boolQueryBuilder -> boolQueryBuilder.mustNot(
                mustNotQuery -> mustNotQuery.match(
                    matchQuery -> matchQuery.field("indexingId")
                        .query(FieldValue.of(indexingId)))))));
    return elasticClient.deleteByQuery(deleteByQueryRequest);
  }
}
