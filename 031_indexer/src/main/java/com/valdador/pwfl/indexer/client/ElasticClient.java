/*
 * Wraps the Elasticsearch Java client for bulk and single-document indexing, delete-by-query,
 * search and count, and turns some failures into this module's exceptions. Search and count log
 * the server error's metadata and then rethrow the original exception. Spring injects the native
 * client, and its transport is closed when the bean is destroyed, so calls made after shutdown
 * cannot reach the server.
 */
package com.valdador.pwfl.indexer.client;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.ElasticsearchException;
import co.elastic.clients.elasticsearch.core.BulkResponse;
import co.elastic.clients.elasticsearch.core.CountRequest;
import co.elastic.clients.elasticsearch.core.CountResponse;
import co.elastic.clients.elasticsearch.core.DeleteByQueryRequest;
import co.elastic.clients.elasticsearch.core.DeleteByQueryResponse;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.search.Hit;

import com.valdador.pwfl.indexer.client.model.ElasticDocumentModel;
import com.valdador.pwfl.indexer.exception.DeleteRequestException;
import com.valdador.pwfl.indexer.exception.IndexingRequestEntityTooLargeException;
import com.valdador.pwfl.indexer.model.AbstractDocumentModel;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import lombok.SneakyThrows;
import org.elasticsearch.client.ResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ElasticClient {

    private static final Logger log = LoggerFactory.getLogger(ElasticClient.class);

    /**
     * HTTP status Payload Too Large, the only status that bulk indexing maps to its own exception.
     */
    private static final int HTTP_REQUEST_TOO_LARGE_CODE = 413;

    @Autowired
    private ElasticsearchClient nativeClient;

    /**
     * Sends all documents in one bulk request with one index operation per document. An HTTP 413
     * response becomes IndexingRequestEntityTooLargeException, and documents the server rejects
     * one by one an IOException. documentVersion is not sent.
     */
    public void index(List<ElasticDocumentModel> documents) throws IOException {
        try {
            // Each document adds one index operation to the same builder, in list order.
            BulkResponse response = nativeClient.bulk(builder -> {
                documents.forEach(document -> builder.operations(operation -> operation.index(index -> index.index(document.getIndex())
                                .id(document.getId())
                                .document(document.getDocument()))));

                return builder;
            });
            // errors() is true when at least one item failed while the request as a whole
            // succeeded; the message joins each failed item as id (reason), e.g. "7 (r1), 9 (r2)".
            if (response.errors()) {
                throw new IOException("Documents rejected by the bulk request: " + response.items().stream().filter(item -> item.error() != null)
                        .map(item -> item.id() + " (" + item.error().reason() + ")").collect(Collectors.joining(", ")));
            }
        } catch (ResponseException e) {
            // Any other status is rethrown unchanged.
            if (e.getResponse().getStatusLine().getStatusCode() == HTTP_REQUEST_TOO_LARGE_CODE) {
                throw new IndexingRequestEntityTooLargeException();
            }
            throw e;
        }
    }

    /**
     * SneakyThrows lets the client's IOException escape without a throws clause; the index
     * response is discarded.
     */
    @SneakyThrows
    public void index(ElasticDocumentModel document) {
        nativeClient.index(builder -> builder.index(document.getIndex()).id(document.getId()).document(document.getDocument()));
    }

    @SneakyThrows
    public Long deleteByQuery(DeleteByQueryRequest deleteByQueryRequest) {
        DeleteByQueryResponse response;
        // Only ResponseException is mapped to DeleteRequestException, which carries no cause;
        // other failures propagate as thrown.
        try {
            response = nativeClient.deleteByQuery(deleteByQueryRequest);
        } catch (ResponseException e) {
            throw new DeleteRequestException();
        }
        // Number of documents the server reports as deleted.
        return response.deleted();
    }

    /**
     * Deserialises each hit's source into responseModel and returns the sources in hit order,
     * dropping hit metadata such as id and score.
     */
    @SneakyThrows
    public List<AbstractDocumentModel> search(SearchRequest searchRequest, Class<? extends  AbstractDocumentModel> responseModel) {
        SearchResponse<? extends AbstractDocumentModel> searchResponse;
        try {
            searchResponse = nativeClient.search(searchRequest, responseModel);
        } catch (ElasticsearchException e) {
            // Logging happens first, then the same exception is rethrown so callers still see the
            // server error.
            handleElasticsearchException(e);
            throw e;
        }

        List<? extends Hit<? extends AbstractDocumentModel>> hits = searchResponse.hits().hits();
        return hits.stream().map(Hit::source).collect(Collectors.toList());
    }

    @SneakyThrows
    public long count(CountRequest countRequest) {
        CountResponse countResponse;
        try {
            countResponse = nativeClient.count(countRequest);
        } catch (ElasticsearchException e) {
            // Same log-then-rethrow handling as search.
            handleElasticsearchException(e);
            throw e;
        }
        return countResponse.count();
    }

    /**
     * Writes a header line and then every metadata entry as "key: value", one per line, both at
     * error level.
     */
    private void handleElasticsearchException(ElasticsearchException e) {
        var metadata = e.error().metadata().entrySet()
                .stream()
                .map(entry -> entry.getKey() + ": " + entry.getValue().toString())
                .collect(Collectors.toList());

        log.error("ElasticsearchException metadata:");
        log.error(String.join("\n", metadata));
    }

    /**
     * Spring calls this when the context shuts down; a close failure is only logged, so shutdown
     * continues.
     */
    @PreDestroy
    public void closeRestApi(){
        try {
            nativeClient._transport().close();
        } catch (IOException e) {
            log.warn("Failed to close underlying rest client", e);
        }
    }

}
