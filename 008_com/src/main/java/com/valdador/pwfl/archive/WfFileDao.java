/*
 * Declares data access for WfFile records keyed by Long ids.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface WfFileDao extends EditableDao<WfFile, Long> {

}
