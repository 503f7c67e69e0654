/*
 * Data access for ActivityAssignment entities keyed by Long, through BaseDao.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseDao;

public interface ActivityAssignmentDao extends
		BaseDao<ActivityAssignment, Long> {

}
