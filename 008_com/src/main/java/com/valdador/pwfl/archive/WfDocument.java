/*
 * Models an archived document: its id, expiry date and expired flag, file, file version, document
 * class id and an ordered list of IndexInfo entries. Index values are read and written through
 * that list, either by name or by id. Each of these accessors finds the entry with a linear scan
 * and then calls its getValue or setValue. The finders return null when nothing matches, while the
 * value accessors turn that null into an IllegalArgumentException.
 */
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WfDocument {

    private Long                 id;
    private Date                 expirationDate;
    private boolean              expired;
    private WfFile               file;
    private WfFileVersion        version;
    /**
     * Starts as an empty list so addIndex works at once; setIndexes swaps in the caller's list,
     * and a null there makes every lookup and addIndex throw NullPointerException.
     */
    private List<IndexInfo>      indexes        = new ArrayList<>();
    private Long                 documentClassId;

    public static final String   JOIN_DOC_CLASS = "documentClass";

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public WfFile getFile() {
        return file;
    }

    public void setFile(WfFile file) {
        this.file = file;
    }

    public WfFileVersion getVersion() {
        return version;
    }

    public void setVersion(WfFileVersion version) {
        this.version = version;
    }

    /**
     * Hands out the live list, so edits made by the caller change this document's indexes.
     */
    public List<IndexInfo> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<IndexInfo> indexes) {
        this.indexes = indexes;
    }

    public void addIndex(IndexInfo indexInfo) {
        indexes.add(indexInfo);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Returns the first entry whose id equals indexId, so with duplicate ids the later entries are
     * never found; an entry with a null id throws NullPointerException when the scan reaches it.
     */
    public IndexInfo getIndexById(Long indexId) {
        for (IndexInfo ii : indexes) {
            if (ii.getId()
                .equals(indexId)) {
                return ii;
            }
        }
        return null;
    }

    public IndexInfo getIndexByName(String indexName) {
        for (IndexInfo ii : indexes) {
            if (ii.getName()
                .equals(indexName)) {
                return ii;
            }
        }
        return null;
    }

    public Long getDocumentClassId() {
        return documentClassId;
    }

    public void setDocumentClassId(Long documentClassId) {
        this.documentClassId = documentClassId;
    }

    /**
     * The overloads split on argument type: a String name selects this pair, and a Long id selects
     * the pair below.
     */
    public void setIndexValue(String indexName, Object indexValue) {
        IndexInfo idx = getIndexByName(indexName);
        if (idx == null) {
            throw new IllegalArgumentException("Nie znaleziono indeksu o nazwie: " + indexName);
        }
        idx.setValue(indexValue);
    }

    public Object getIndexValue(String indexName) {
        IndexInfo idx = getIndexByName(indexName);
        if (idx == null) {
            throw new IllegalArgumentException("Nie znaleziono indeksu o nazwie: " + indexName);
        }
        return idx.getValue();
    }

    public void setIndexValue(Long indexId, Object indexValue) {
        IndexInfo idx = getIndexById(indexId);
        if (idx == null) {
            throw new IllegalArgumentException("Nie znaleziono indeksu o id: " + indexId);
        }
        idx.setValue(indexValue);
    }

    public Object getIndexValue(Long indexId) {
        IndexInfo idx = getIndexById(indexId);
        if (idx == null) {
            throw new IllegalArgumentException("Nie znaleziono indeksu o id: " + indexId);
        }
        return idx.getValue();
    }

}
