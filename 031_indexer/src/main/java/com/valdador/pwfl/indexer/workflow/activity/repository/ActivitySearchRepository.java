/*
 * Answers searches and counts over activity indexes. Both methods turn the ElasticSearchModel into
 * an Elasticsearch Query with the inherited queryConverter. They then run it against the indexes
 * under the ACTIVITY prefix.
 */
package com.valdador.pwfl.indexer.workflow.activity.repository;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;

import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.repository.DocumentSearchRepository;
import com.valdador.pwfl.indexer.repository.SearchRepository;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivitySearchRepository extends DocumentSearchRepository implements SearchRepository {

    @Override
    public List<ActivityModel> search(ElasticSearchModel elasticSearchModel, int from, int size) {
        Query query = this.queryConverter.convert(elasticSearchModel);
        // Paging (from, size) and the model's sorters pass straight through. The base method
        // returns a general list, so it is cast to ActivityModel here.
        return (List<ActivityModel>) this.searchByIndexAndQuery(IndexPrefix.ACTIVITY, query, ActivityModel.class, from, size, elasticSearchModel.getSorters());
    }

    @Override
    public long count(ElasticSearchModel elasticSearchModel) {
        Query query = this.queryConverter.convert(elasticSearchModel);
        // Uses the same converted query without paging or sorting, so the count covers all matches
        // that search pages through.
        return this.countByIndexAndQuery(IndexPrefix.ACTIVITY, query);
    }

}
