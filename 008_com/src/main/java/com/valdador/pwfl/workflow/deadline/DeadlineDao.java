/*
 * Data-access contract for Deadline entities keyed by their Long objectId.
 */
package com.valdador.pwfl.workflow.deadline;

import com.valdador.pwfl.support.BaseDao;

public interface DeadlineDao extends BaseDao<Deadline, Long> {
}
