/*
 * Editable data access for ActivityRedirection entities keyed by Long, through EditableDao.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.EditableDao;

public interface ActivityRedirectionDao extends
		EditableDao<ActivityRedirection, Long> {

}
