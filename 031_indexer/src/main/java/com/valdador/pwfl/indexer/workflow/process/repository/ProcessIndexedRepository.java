/*
 * Indexes process documents through the shared batching base class. deleteProcesses removes
 * documents in indices whose names start with "process" when they belong to any indexing run other
 * than the given one.
 */
package com.valdador.pwfl.indexer.workflow.process.repository;

import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.repository.AbstractIndexedRepository;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessIndexedRepository extends AbstractIndexedRepository<ProcessModel> {

    @Autowired
    protected ProcessIndexedRepository(ElasticClient elasticClient) {
        super(elasticClient);
    }

    public Long deleteProcesses(String indexingId) {
        return deleteDocumentsByIndexPrefix("process", indexingId);
    }

}
