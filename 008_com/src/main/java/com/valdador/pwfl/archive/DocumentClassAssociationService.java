package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

/**
 * Manages links between a parent document class and its child document classes, and lists the
 * documents those links connect.
 */
public interface DocumentClassAssociationService extends BaseFinder<DocumentClassAssociation, Long> {

    void createDocumentClassAssociation(final DocumentClassAssociation association);

    /**
     * Deletes using an association object. Use the overload below when only the id is known.
     */
    void deleteDocumentClassAssociation(final DocumentClassAssociation association);

    void deleteDocumentClassAssociationById(final Long id);

    /**
     * id identifies the stored association to change. The association argument carries the
     * replacement values.
     */
    void updateDocumentClassAssociation(final Long id, final DocumentClassAssociation association);

    /**
     * Finds all associated WfDocument objects.
     *
     * @param parentDocClassId parent document class id.
     * @param docClassId child doc classes ids.
     * @param processId externalprocess id used to find varabile containing a parent document id.
     * @param start record base offset.
     * @param limit the numer of records to return.
     * @param sortField column to sort by.
     * @param sortDirection direction of sort, asending or discending.
     * @param filter quick filter string.
     * @return CountedResult object of WfDocument type.
     *
     * @deprecated use the method with the parent document id
     */
    @Deprecated
    CountedResult<WfDocument> getAssociatedDocumentsFromClass(Long parentDocClassId, Long docClassId, Long processId,
                                                              	final Integer start, final Integer limit, 
                                                              	final String sortField,
                                                              	final String sortDirection,
                                                              	final String filter);

    /**
     * Finds all associated WfDocument objects using the associations names and the parent document id.
     *
     * @param parentDocClassId parent document class id.
     * @param docClassId child doc classes ids.
     * @param processId externalprocess id used to find varabile containing a parent document id.
     * @param documentId parent document id 
     * @param start record base offset.
     * @param limit the numer of records to return.
     * @param sortField column to sort by.
     * @param sortDirection direction of sort, asending or discending.
     * @param filter quick filter string.
     * @return CountedResult object of WfDocument type.
     */
    CountedResult<WfDocument> getAssociatedDocumentsFromClass(final Long parentDocClassId, final Long docClassId,
                                                              final Long processId, final Long documentId,
                                                              final Integer start, final Integer limit,
                                                              final String sortField, final String sortDirection,
                                                              final String filter);
    
    /**
     * Finds all associated WfDocument objects for the given document classes.
     *
     * @param parentDocClassId parent document class id
     * @param docClassId association document class id
     * @param filter quick filter string
     */
    @Deprecated(forRemoval = true)
    List<WfDocument> getAllAssociatedDocumentsForClass(Long parentDocClassId, Long docClassId, String filter);

    /**
     * Returns the associations in which the given class is the parent. It is the counterpart of
     * the child lookup below.
     */
    List<DocumentClassAssociation> getDocClassAssociationsForParentDocClass(Long parentDocClassId);

    /**
     * Returns the associations in which the given class is the child, for looking from the other
     * side of the link.
     */
    List<DocumentClassAssociation> getDocClassAssociationsForChildDocClass(Long childDocClassId);

}
