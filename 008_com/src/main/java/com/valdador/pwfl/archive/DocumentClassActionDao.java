/*
 * Persistence access for document class actions, with a lookup of the actions belonging to one
 * class.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface DocumentClassActionDao extends EditableDao<DocumentClassAction, Long> {

    List<DocumentClassAction> findByDocumentClass(Long documentClassId, String... fields);
}
