/*
 * Data access for link indices, including lookup by owning link id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface LinkIndexDao extends EditableDao<LinkIndex, Long> {
    List<LinkIndex> findByLinkId(Long linkId);
}
