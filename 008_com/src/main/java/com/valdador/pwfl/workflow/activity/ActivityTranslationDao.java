/*
 * Persistence access for ActivityTranslationTable rows with Long keys, all inherited from BaseDao.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.BaseDao;

public interface ActivityTranslationDao extends BaseDao<ActivityTranslationTable, Long>{
}
