/*
 * Spring service that writes ActivityModel documents through the ElasticClient-backed base
 * repository. It also removes activity documents for an indexing id.
 */
package com.valdador.pwfl.indexer.workflow.activity.repository;

import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.repository.AbstractIndexingRepository;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Repository indexing {@link ActivityModel} documents.
 */

@Service
public class ActivityIndexingRepository extends AbstractIndexingRepository<ActivityModel> {

    @Autowired
    protected ActivityIndexingRepository(ElasticClient elasticClient) {
        super(elasticClient);
    }

    /**
     * Passes the ACTIVITY prefix so the delete only targets activity indexes for this indexing id.
     * The Long is whatever the base method returns.
     */
    public Long deleteActivities(String indexingId) {
        return deleteDocumentsByIndexPrefix(IndexPrefix.ACTIVITY, indexingId);
    }

}
