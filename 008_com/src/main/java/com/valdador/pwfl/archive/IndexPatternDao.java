/*
 * Declares the IndexPattern data-access type, keyed by Long, adding nothing beyond EditableDao.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface IndexPatternDao extends EditableDao<IndexPattern, Long>{
}
