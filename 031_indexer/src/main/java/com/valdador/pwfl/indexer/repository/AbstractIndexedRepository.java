/*
 * Maps domain documents to Elasticsearch models and sends them through the client in chunks,
 * shrinking the chunk size whenever the client reports an oversized request. The batch size is
 * instance state shared by every call, so a reduction made during one run carries over to later
 * runs on the same repository. Subclasses supply an index prefix to the delete helper to clear out
 * documents from other indexing runs.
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

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractIndexedRepository<T extends AbstractDocument> {

    private static final Logger log = LoggerFactory.getLogger(AbstractIndexedRepository.class);

    private static final int DEFAULT_BATCH_SIZE = 10000;

    private final ElasticClient elasticClient;
    /**
     * Starts at 10000 and is only ever halved here, never restored.
     */
    protected int batchSize;

    protected AbstractIndexedRepository(ElasticClient elasticClient) {
        this.elasticClient = elasticClient;
        this.batchSize = DEFAULT_BATCH_SIZE;
    }

    public void index(List<T> documents) {
        if (documents.isEmpty()) {
            return;
        }
        log.info("Indexing " + documents.size() + " documents");
        List<ElasticDocumentModel> mappedDocuments = documents.stream().map(AbstractDocument::toDocument).collect(Collectors.toList());
        indexBatch(mappedDocuments);
    }

    protected void indexBatch(List<ElasticDocumentModel> mappedDocuments) {
        // Mutable copy that tracks which models are still unsent, so a retry resends only those
        // rather than the whole input.
        List<ElasticDocumentModel> mappedDocumentsWithoutIndexed = new ArrayList<>(mappedDocuments);

        try {
            for (List<ElasticDocumentModel> elasticDocumentModels : Lists.partition(mappedDocuments, this.batchSize)) {
                elasticClient.index(elasticDocumentModels);
                // Removal relies on the models' equals, dropping each chunk once the client
                // accepted it.
                mappedDocumentsWithoutIndexed.removeAll(elasticDocumentModels);
            }
        } catch (IndexingRequestEntityTooLargeException e) {
            log.warn("Indexing batch size: " + this.batchSize + " is too large");

            // Integer halving from 10000 runs 5000, 2500, 1250, 625, 312 and so on down to 1; a
            // request still too large at size 1 cannot shrink further.
            if (this.batchSize == 1) {
                throw new IndexingBatchSizeTooLargeException("Indexing batch size has reached the minimum value");
            } else {
                // retry the documents not indexed yet with a halved batch size
                this.batchSize /= 2;
                indexBatch(mappedDocumentsWithoutIndexed);
            }
        } catch (Exception e) {
            // The batch-size exception thrown above is not caught here, because a catch block does
            // not handle exceptions from a sibling catch; only other failures are wrapped.
            throw new IndexingException("Error during indexing documents", e);
        }
    }

    /**
     * Matches every index starting with the prefix and deletes documents whose indexingId does not
     * match the given id.
     */
    protected Long deleteDocumentsByIndexPrefix(String indexPrefix, String indexingId) {
        DeleteByQueryRequest deleteByQueryRequest = DeleteByQueryRequest.of(builder ->
            builder.index(indexPrefix + "*").query(query ->
                query.bool(bool ->
                    bool.mustNot(mustNot ->
                        mustNot.match(match ->
                            match.field("indexingId").query(FieldValue.of(indexingId)))))));

        return elasticClient.deleteByQuery(deleteByQueryRequest);
    }

}
