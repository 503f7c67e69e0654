/*
 * Persistence access for ProcessTranslationTable rows, keyed by Long ids.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseDao;

public interface ProcessTranslationDao extends BaseDao<ProcessTranslationTable, Long> {}
