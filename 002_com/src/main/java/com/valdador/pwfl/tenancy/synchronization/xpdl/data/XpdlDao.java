/*
 * Persistence contract for package-version rows, keyed by Long.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.EditableDao;

public interface XpdlDao extends EditableDao<Xpdl, Long> {

}
