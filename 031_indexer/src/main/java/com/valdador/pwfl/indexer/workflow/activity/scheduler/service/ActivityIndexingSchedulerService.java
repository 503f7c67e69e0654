package com.valdador.pwfl.indexer.workflow.activity.scheduler.service;

/**
 * Indexes single activities on behalf of the scheduler.
 */
public interface ActivityIndexingSchedulerService {

    /**
     * Indexes the given activity of the given process.
     *
     * @param processId  the process id
     * @param activityId the activity id
     */
    void index(String processId, String activityId);

}
