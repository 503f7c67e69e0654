/*
 * Data access for link connections, including lookup by document class index id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface LinkConnectionDao extends EditableDao<LinkConnection, Long> {
    List<LinkConnection> getLinkConnectionsForDocClassIndex(Long documentClassIndexId, String... joins);

}
