/*
 * Persistence contract for archived package-version rows, keyed by Long.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.EditableDao;

public interface XpdlHistoryDao extends EditableDao<XpdlHistory, Long> {

}
