/*
 * Read queries for document class actions. Actions can be selected by class alone, by class and
 * triggering event type, or by process definition id and event type, and one overload restricts
 * the loaded fields.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface DocumentClassActionFinder extends BaseFinder<DocumentClassAction, Long> {

    List<DocumentClassAction> findByType(Long documentClassId, DocumentEventTypes eventType);

    List<DocumentClassAction> findByDocumentClass(Long documentClassId);

    List<DocumentClassAction> findByDocumentClass(Long documentClassId, String... fields);

    List<DocumentClassAction> findDocumentClassActionByProcessDefId(String processDefId,
                                                                    DocumentEventTypes documentEventType);
}
