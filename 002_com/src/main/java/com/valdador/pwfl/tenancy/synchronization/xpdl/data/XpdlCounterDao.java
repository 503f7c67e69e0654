package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.EditableDao;

/**
 * Persistence contract for counter rows, keyed by Long.
 */
public interface XpdlCounterDao extends EditableDao<XpdlCounter, Long> {

}
