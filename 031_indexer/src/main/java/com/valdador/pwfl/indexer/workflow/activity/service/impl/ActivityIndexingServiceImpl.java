package com.valdador.pwfl.indexer.workflow.activity.service.impl;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.ActivityIndexingScheduler;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.model.ActivityIndexingSchedulerModel;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityIndexingServiceImpl implements ActivityIndexingService {

    @Autowired
    private ActivityIndexingScheduler activityIndexingScheduler;

    @Autowired
    private Experimental experimental;


    @Override
    public void indexAsync(String processId, String activityId) {
        // When the ELASTIC experimental feature is off, this call does nothing and no request is
        // scheduled.
        if (!experimental.hasFeature(ExperimentalFeature.ELASTIC)){
            return;
        }

        // This only builds a request for the scheduler; no indexing is done within this call.
        ActivityIndexingSchedulerModel activityIndexingSchedulerModel = ActivityIndexingSchedulerModel.builder()
                .processId(processId)
                .activityId(activityId)
                .build();
        activityIndexingScheduler.schedule(activityIndexingSchedulerModel);
    }

}
