/*
 * Finds expired documents and runs the DOCUMENT_EXPIRED archive actions on each one, logging its
 * id and file name. test() gets the action service and the document finder from their factories on
 * every call and keeps no state between calls.
 */
package com.talrarex.util.documents;

import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DocumentExpirationUtils {

    public void test() {
        DocumentClassActionService documentClassActionService = ServiceFactory.getDocumentClassActionService();
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();

        List<WfDocument> expiredDocuments = documentFinder.findExpiredDocuments();
        // The loop alone would do nothing on an empty list, so this check only skips the count
        // message.
        if (!expiredDocuments.isEmpty()) {
            log.info("Found {} expired documents", expiredDocuments.size());
            for (WfDocument document : expiredDocuments) {
                log.info("Document [id={}, filename={}] is expired", document.getId(), document.getFile().getFileName());
                documentClassActionService.executeArchiveActions(document, DocumentEventTypes.DOCUMENT_EXPIRED);
            }
        }
    }

}
