/*
 * Runs searches and counts against the process indexes: each call turns the search model into an
 * Elasticsearch query with the inherited queryConverter and hands it to the base class with the
 * process prefix.
 */
package com.valdador.pwfl.indexer.workflow.process.repository;

import co.elastic.clients.elasticsearch._types.query_dsl.Query;

import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.repository.DocumentSearchRepository;
import com.valdador.pwfl.indexer.repository.SearchRepository;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Repository for searching processes
 *
 */
@Service
public class ProcessSearchRepository extends DocumentSearchRepository implements SearchRepository {

    @Override
    public List<ProcessModel> search(ElasticSearchModel elasticSearchModel, int from, int size) {
        Query query = queryConverter.convert(elasticSearchModel);
        // from and size page the hits and the model's sorters order them; the base returns a
        // general list, which is cast here to process models.
        return (List<ProcessModel>) searchByIndexAndQuery(IndexPrefix.PROCESS, query, ProcessModel.class, from, size, elasticSearchModel.getSorters());
    }

    @Override
    public long count(ElasticSearchModel elasticSearchModel) {
        Query query = queryConverter.convert(elasticSearchModel);
        // Uses the same query as search but without paging or sorting, so it gives the total
        // number of matches.
        return countByIndexAndQuery(IndexPrefix.PROCESS, query);
    }
}
