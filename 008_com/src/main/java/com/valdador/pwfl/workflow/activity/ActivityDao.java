/*
 * Editable data access for Activity entities keyed by Long, through EditableDao.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.EditableDao;

public interface ActivityDao extends EditableDao<Activity, Long> {

}
