/*
 * Immutable queue entry naming one process to index; the scheduler treats entries with equal
 * process ids as the same work.
 */
package com.valdador.pwfl.indexer.workflow.process.scheduler.model;

import com.valdador.pwfl.indexer.scheduler.model.IndexingSchedulerModel;

import lombok.Builder;
import lombok.Value;

/**
 * Model for indexing specific process
 *
 */
@Value
@Builder
public class ProcessIndexingSchedulerModel extends IndexingSchedulerModel {

    String processId;
}
