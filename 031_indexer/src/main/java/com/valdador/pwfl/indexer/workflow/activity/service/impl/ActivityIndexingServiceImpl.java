/*
 * Queues activity indexing requests, or runs them at once, but only while the ELASTIC experimental
 * feature is on. Every asynchronous overload ends in the two-argument indexAsync, so the feature
 * check and the building of the scheduler model happen in one place. That method gives the
 * scheduler only the process and activity ids. The synchronous paths skip the queue and call the
 * scheduler service's index directly. appendIndexAllActivitiesAsync looks up every activity of one
 * process and queues each one separately.
 */
package com.valdador.pwfl.indexer.workflow.activity.service.impl;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.ActivityIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.model.ActivityIndexingSchedulerModel;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.service.ActivityIndexingSchedulerService;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingService;
import com.valdador.pwfl.workflow.indexer.ElasticIndexingPriority;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityIndexingServiceImpl implements ActivityIndexingService {

    @Autowired
    private ActivityIndexingScheduler activityIndexingScheduler;

    @Autowired
    private Experimental experimental;

    @Autowired
    private ActivityIndexingSchedulerService activityIndexingSchedulerService;

    @Autowired
    private ActivityFinder activityFinder;


    @Override
    public void indexAsync(String processId, String activityId) {
        // With the feature off the request is dropped without an error, and nothing is queued.
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)){
            return;
        }

        ActivityIndexingSchedulerModel activityIndexingSchedulerModel = ActivityIndexingSchedulerModel.builder()
                .processId(processId)
                .activityId(activityId)
                .build();
        activityIndexingScheduler.schedule(activityIndexingSchedulerModel);
    }

    /**
     * The scheduler's service asks the engine whenever the program has no row of the activity, and
     * the queue has one order, so forceSharkService and priority change nothing here.
     */
    @Override
    public void indexAsync(String processId, String activityId, boolean forceSharkService) {
        indexAsync(processId, activityId);
    }

    @Override
    public void indexAsync(String processId, String activityId, boolean forceSharkService, ElasticIndexingPriority priority) {
        indexAsync(processId, activityId);
    }

    /**
     * Called by the engine within its transaction; the activity is read again when its turn in the
     * queue comes.
     */
    @Override
    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId) {
        indexAsync(processId, activityId);
    }

    @Override
    public void appendIndexAsync(SharkTransaction sharkTransaction, String processId, String activityId, boolean forceSharkService) {
        indexAsync(processId, activityId);
    }

    @Override
    public void appendIndexAllActivitiesAsync(SharkTransaction sharkTransaction, String processId, boolean forceSharkService) {
        // The lookup runs even when the feature is off, and each queued call then returns early. A
        // process with no activities queues nothing.
        for (Activity activity : activityFinder.findByProcessIds(Collections.singletonList(processId))) {
            indexAsync(processId, activity.getActivityId());
        }
    }

    @Override
    public void indexSync(String processId, String activityId, boolean forceSharkService, boolean wait) {
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)) {
            return;
        }
        // The indexing runs in the calling thread, so its cost and any exception reach the caller.
        activityIndexingSchedulerService.index(processId, activityId);
    }

    /**
     * The map's keys are process ids, each with the ids of its activities to index.
     */
    @Override
    public void indexSync(Map<String, List<String>> activityIdsMap, boolean forceSharkService) {
        // Each pair goes through the single-activity indexSync with wait false, so the feature
        // check runs for each activity. An exception from one activity stops the loop, and the
        // remaining entries are not indexed.
        activityIdsMap.forEach((processId, activityIds) -> activityIds.forEach(activityId -> indexSync(processId, activityId, forceSharkService, false)));
    }

}
