/*
 * Persistence operations for document class associations, keyed by Long id.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.support.EditableDao;

public interface DocumentClassAssociationDao extends EditableDao<DocumentClassAssociation, Long> {

    /**
     * Returns whether the given association already exists.
     */
    public boolean associationExists(DocumentClassAssociation association);
}
