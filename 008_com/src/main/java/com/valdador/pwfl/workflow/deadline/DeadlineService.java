/*
 * Lookup contract for Deadline rows that adds a query by activity id.
 */
package com.valdador.pwfl.workflow.deadline;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface DeadlineService extends BaseFinder<Deadline, Long> {

    List<Deadline> getByActivityId(Long activityId);
}
