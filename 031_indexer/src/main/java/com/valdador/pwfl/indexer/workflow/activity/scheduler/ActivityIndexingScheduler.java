/*
 * Scheduler for single-activity indexing requests. The DocumentIndexingScheduler base class calls
 * indexing to process a queued ActivityIndexingSchedulerModel and uses contains to compare two
 * models. Indexing itself is left to ActivityIndexingSchedulerService.
 */
package com.valdador.pwfl.indexer.workflow.activity.scheduler;

import com.valdador.pwfl.indexer.scheduler.DocumentIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.model.ActivityIndexingSchedulerModel;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.service.ActivityIndexingSchedulerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityIndexingScheduler extends DocumentIndexingScheduler<ActivityIndexingSchedulerModel> {

    @Autowired
    private ActivityIndexingSchedulerService activityIndexingSchedulerService;

    @Override
    protected void indexing(ActivityIndexingSchedulerModel schedulerModel) {
        this.activityIndexingSchedulerService.index(schedulerModel.getProcessId(), schedulerModel.getActivityId());
    }

    /**
     * Two requests match only when both process id and activity id are equal. The next model's ids
     * must be non-null, because equals is called on them.
     */
    @Override
    protected boolean contains(ActivityIndexingSchedulerModel schedulerModel, ActivityIndexingSchedulerModel nextModel) {
        return nextModel.getProcessId().equals(schedulerModel.getProcessId()) &&
                nextModel.getActivityId().equals(schedulerModel.getActivityId());
    }
}
