package com.valdador.pwfl.indexer.workflow.process.service.impl;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.indexer.workflow.process.scheduler.ProcessIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.process.scheduler.model.ProcessIndexingSchedulerModel;
import com.valdador.pwfl.workflow.process.indexer.ProcessIndexingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessIndexingServiceImpl implements ProcessIndexingService {

    @Autowired
    private ProcessIndexingScheduler processIndexingScheduler;

    @Autowired
    private Experimental experimental;

    @Override
    public void indexAsync(String processId) {
        // Does nothing when the ELASTIC experimental feature is off, and the caller is not told.
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)) {
            return;
        }
        ProcessIndexingSchedulerModel processIndexingSchedulerModel = ProcessIndexingSchedulerModel.builder()
                .processId(processId)
                .build();

        // Only queues the request. Loading and indexing happen later, when the scheduler calls
        // indexing.
        processIndexingScheduler.schedule(processIndexingSchedulerModel);
    }
}
