package com.valdador.pwfl.indexer.workflow.process.scheduler.service;

/**
 * Service for indexing specific process
 *
 */
public interface ProcessIndexingSchedulerService {

    /**
     * Indexes process by its id
     *
     * @param processId process ID
     */
    void index(String processId);
}
