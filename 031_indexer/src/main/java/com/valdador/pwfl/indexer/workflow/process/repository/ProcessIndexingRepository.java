package com.valdador.pwfl.indexer.workflow.process.repository;

import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.repository.AbstractIndexingRepository;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Repository for indexing processes
 *
 */
@Service
public class ProcessIndexingRepository extends AbstractIndexingRepository<ProcessModel> {

    /**
     * The Elasticsearch client is passed in through the constructor and handed to the base
     * repository.
     */
    @Autowired
    protected ProcessIndexingRepository(ElasticClient elasticClient) {
        super(elasticClient);
    }

    /**
     * Deletes all processes with provided indexingId
     *
     * @param indexingId indexingId
     * @return number of deleted processes
     */
    public Long deleteProcesses(String indexingId) {
        // Works by prefix rather than by one index name, so one call covers the processes of every
        // package and definition.
        return this.deleteDocumentsByIndexPrefix(IndexPrefix.PROCESS, indexingId);
    }
}
