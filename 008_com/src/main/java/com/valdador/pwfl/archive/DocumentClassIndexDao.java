/*
 * Editable persistence access for document class indexes, plus a lookup of every index of one
 * class.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface DocumentClassIndexDao extends EditableDao<DocumentClassIndex, Long>  {

    List<DocumentClassIndex> findByDocumentClassId(long documentClassId);
}
