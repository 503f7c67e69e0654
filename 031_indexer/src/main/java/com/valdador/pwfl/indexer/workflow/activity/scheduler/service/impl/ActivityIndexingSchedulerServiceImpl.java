/*
 * Indexes one activity for the scheduler. It looks the activity up through the service qualified
 * "activityService". When that returns null, it asks the service qualified "sharkActivityService".
 * ActivityConverter turns the result into an ActivityModel, and the repository indexes it.
 */
package com.valdador.pwfl.indexer.workflow.activity.scheduler.service.impl;

import com.valdador.pwfl.indexer.workflow.activity.converter.ActivityConverter;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;
import com.valdador.pwfl.indexer.workflow.activity.repository.ActivityIndexingRepository;
import com.valdador.pwfl.indexer.workflow.activity.scheduler.service.ActivityIndexingSchedulerService;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.Collections;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ActivityIndexingSchedulerServiceImpl implements ActivityIndexingSchedulerService {

    /**
     * Two ActivityService beans of the same type are injected, so the qualifier picks the primary
     * lookup.
     */
    @Autowired
    @Qualifier("activityService")
    private ActivityService activityService;

    /**
     * Used only as the fallback when the primary lookup returns null.
     */
    @Autowired
    @Qualifier("sharkActivityService")
    private ActivityService sharkActivityService;


    @Autowired
    private ActivityConverter activityConverter;

    @Autowired
    private ActivityIndexingRepository activityIndexingRepository;

    /**
     * Loads the activity, falling back to the shark service when it is not found, and indexes it.
     *
     * @param processId the process id
     * @param activityId the activity id
     */
    @Override
    public void index(String processId, String activityId) {
        // The string array names the related data to load with the activity, here assignments and
        // process.
        Activity activity = activityService.getActivity(processId, activityId, new String[]{"assignments", "process"});
        if (Objects.isNull(activity)) {
            // The fallback also requests processDefinition besides assignments and process.
            activity = sharkActivityService.getActivity(processId, activityId, new String[]{"assignments", "process", "processDefinition"});
        }
        ActivityModel activityModel = activityConverter.convert(activity);
        // The repository's index method takes a list, so the single model is wrapped in a
        // one-element list.
        this.activityIndexingRepository.index(Collections.singletonList(activityModel));
    }
}
