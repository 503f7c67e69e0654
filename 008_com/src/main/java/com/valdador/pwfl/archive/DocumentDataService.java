package com.valdador.pwfl.archive;

import com.talrarex.util.DocumentData;

/**
 * Marked for removal, so new code should not depend on any of these methods.
 */
@Deprecated(since = "4.2", forRemoval = true)
public interface DocumentDataService {

    /**
     * Needs both a file id and its document id.
     */
    DocumentData getDocumentDataByFileId(final Long fileId, final Long documentId);

    /**
     * Usuwa wszystkie indeksy dokumentu o podanym ID
     * @param documentId jego id
     * @param docClassIndexId id indeksu klasy
     */
    void deleteDocumentIndexes(final Long documentId, final Long docClassIndexId);

    /**
     * Pobiera metadane o dokumencie o podanym ID
     * @param documentId jego id
     * @param documentClassId id klasy dokumentu, do ktorej ten dokument dzalezy
     */
    DocumentData getDocumentData(final Long documentId, final Long documentClassId);
}
