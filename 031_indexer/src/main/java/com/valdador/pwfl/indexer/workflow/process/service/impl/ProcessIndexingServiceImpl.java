/*
 * Entry point through which the workflow side requests process indexing in Elasticsearch; it works
 * only while the ELASTIC experimental feature is on. Async calls queue a
 * ProcessIndexingSchedulerModel on ProcessIndexingScheduler so the process is read and indexed
 * later, while sync calls read and index at once through ProcessIndexingSchedulerService. Every
 * overload with a flag or transaction delegates to the plain indexAsync or indexSync. Deletion
 * removes matching documents from all process and activity indexes in a single delete-by-query.
 */
package com.valdador.pwfl.indexer.workflow.process.service.impl;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch.core.DeleteByQueryRequest;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.indexer.client.ElasticClient;
import com.valdador.pwfl.indexer.model.IndexPrefix;
import com.valdador.pwfl.indexer.workflow.process.scheduler.ProcessIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.process.scheduler.model.ProcessIndexingSchedulerModel;
import com.valdador.pwfl.indexer.workflow.process.scheduler.service.ProcessIndexingSchedulerService;
import com.valdador.pwfl.workflow.process.indexer.ProcessIndexingService;

import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.api.SharkTransaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessIndexingServiceImpl implements ProcessIndexingService {

    @Autowired
    private ProcessIndexingScheduler processIndexingScheduler;

    @Autowired
    private Experimental experimental;

    @Autowired
    private ProcessIndexingSchedulerService processIndexingSchedulerService;

    @Autowired
    private ElasticClient elasticClient;

    @Override
    public void indexAsync(String processId) {
        // With the feature off nothing is queued and the call returns without error.
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)) {
            return;
        }
        ProcessIndexingSchedulerModel processIndexingSchedulerModel = ProcessIndexingSchedulerModel.builder()
                .processId(processId)
                .build();

        // Only the id is queued; the process is fetched when the scheduler runs the entry, so its
        // state at that moment is what gets indexed.
        processIndexingScheduler.schedule(processIndexingSchedulerModel);
    }

    /**
     * The scheduler's service asks the engine whenever the program has no row of the process, so
     * forceSharkService changes nothing here.
     */
    @Override
    public void indexAsync(String processId, boolean forceSharkService) {
        indexAsync(processId);
    }

    /**
     * Called by the engine within its transaction; the process is read again when its turn in the
     * queue comes.
     */
    @Override
    public void appendIndexAsync(SharkTransaction tran, String processId) {
        indexAsync(processId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction tran, String processId, boolean forceSharkService) {
        indexAsync(processId);
    }

    @Override
    public void indexSync(String processId, boolean forceSharkService) {
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)) {
            return;
        }
        // Runs on the caller's thread, so the read and the write finish before this returns.
        processIndexingSchedulerService.index(processId);
    }

    @Override
    public void indexSync(List<String> processIds, boolean forceSharkService) {
        // Each id checks the feature flag by itself; an empty list does nothing, and an exception
        // for one id stops the ids after it.
        processIds.forEach(processId -> indexSync(processId, forceSharkService));
    }

    /**
     * Deletes the documents of the processes and of their activities from every process and
     * activity index.
     */
    @Override
    public void deleteWithActivitiesSync(List<String> processIds) {
        // An empty list returns before any request is sent.
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC) || processIds.isEmpty()) {
            return;
        }
        // FieldValue::of wraps each id as a string term value.
        List<FieldValue> ids = processIds.stream().map(FieldValue::of).collect(Collectors.toList());
        // The wildcards reach every index with either prefix; the keyword subfield matches ids
        // exactly, and activity documents are matched through the same processDetails.processId
        // path.
        elasticClient.deleteByQuery(DeleteByQueryRequest.of(builder -> builder
                .index(IndexPrefix.PROCESS.getName() + "*", IndexPrefix.ACTIVITY.getName() + "*")
                .query(query -> query.terms(terms -> terms.field("processDetails.processId.keyword")
                        .terms(values -> values.value(ids))))));
    }
}
