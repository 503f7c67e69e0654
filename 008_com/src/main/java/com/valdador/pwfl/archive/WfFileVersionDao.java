package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

/**
 * Data access for file versions keyed by their sequence-generated Long id.
 */
public interface WfFileVersionDao extends EditableDao<WfFileVersion, Long> {

    /**
     * Metoda zwraca id najnowszego pliku
     */
    Long getNewestVersionFileId(Long fileId);

}
