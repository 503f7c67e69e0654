/*
 * Indexes activity documents through the shared batching base class. deleteActivities removes
 * documents in indices whose names start with "activity" when they belong to any indexing run
 * other than the given one.
 */
package com.valdador.pwfl.indexer.workflow.activity.repository;

import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.repository.AbstractIndexedRepository;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityIndexedRepository extends AbstractIndexedRepository<ActivityModel> {

    @Autowired
    protected ActivityIndexedRepository(ElasticClient elasticClient) {
        super(elasticClient);
    }

    public Long deleteActivities(String indexingId) {
        return deleteDocumentsByIndexPrefix("activity", indexingId);
    }

}
