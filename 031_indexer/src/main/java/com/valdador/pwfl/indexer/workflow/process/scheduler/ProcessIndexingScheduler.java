/*
 * Connects process indexing to the shared scheduler: each queued model is indexed through
 * ProcessIndexingSchedulerService by its process id, and two models count as the same work when
 * their process ids are equal.
 */
package com.valdador.pwfl.indexer.workflow.process.scheduler;

import com.valdador.pwfl.indexer.scheduler.DocumentIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.process.scheduler.model.ProcessIndexingSchedulerModel;
import com.valdador.pwfl.indexer.workflow.process.scheduler.service.ProcessIndexingSchedulerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Scheduler for indexing processes
 *
 */
@Component
public class ProcessIndexingScheduler extends DocumentIndexingScheduler<ProcessIndexingSchedulerModel> {

    @Autowired
    private ProcessIndexingSchedulerService processIndexingSchedulerService;

    @Override
    protected void indexing(ProcessIndexingSchedulerModel schedulerModel) {
        processIndexingSchedulerService.index(schedulerModel.getProcessId());
    }

    @Override
    protected boolean contains(ProcessIndexingSchedulerModel schedulerModel, ProcessIndexingSchedulerModel nextModel) {
        // Compares by process id alone; a null process id in nextModel throws
        // NullPointerException.
        return nextModel.getProcessId().equals(schedulerModel.getProcessId());
    }
}
