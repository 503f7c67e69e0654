/*
 * Lombok @Value request, built through its builder, naming one activity of one process to index.
 */
package com.valdador.pwfl.indexer.workflow.activity.scheduler.model;

import com.valdador.pwfl.indexer.scheduler.model.IndexingSchedulerModel;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ActivityIndexingSchedulerModel extends IndexingSchedulerModel {

    String processId;

    String activityId;

}
