/*
 * Persistence contract for next-version rows, keyed by Long.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.EditableDao;

public interface NextXpdlVersionDao extends EditableDao<NextXpdlVersion, Long> {

}
