/*
 * Carries archive search criteria as a document class id plus a map from Long keys to values of
 * any type, all through plain getters and setters.
 */
package com.valdador.pwfl.form.web.form;

import java.util.Map;

public class SearchDocumentsInArchiveForm {

    private Long documentClassId;
    private Map<Long, Object> indexes;

    public Long getDocumentClassId() {
        return documentClassId;
    }

    public void setDocumentClassId(Long documentClassId) {
        this.documentClassId = documentClassId;
    }

    public Map<Long, Object> getIndexes() {
        return indexes;
    }

    public void setIndexes(Map<Long, Object> indexes) {
        this.indexes = indexes;
    }
}
