/*
 * Carries the stored content and class content of one archived package version, with a counter and
 * a link back to its history row.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import org.enhydra.dods.DODS;

public class XpdlHistoryData {

    private byte[] content;
    
    private byte[] classContent;

    private Long cnt;

    private Long objectId;

    private Integer objectVersion;

    /**
     * Has no getter; it is set only through setXpdlHistory.
     */
    private XpdlHistory xpdlHistory;

    public XpdlHistoryData() {}

    /**
     * Gives the copy a new object id and links it to the supplied parent. The byte arrays are
     * shared by reference, objectVersion stays unset, and allocator failures are rethrown
     * unchecked.
     */
    public XpdlHistoryData generateSnapshot(XpdlHistory parent) {
        try {
            final XpdlHistoryData snapshot = new XpdlHistoryData();
            snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
            snapshot.setContent(content);
            snapshot.setClassContent(classContent);
            snapshot.setCnt(cnt);
            snapshot.setXpdlHistory(parent);
            return snapshot;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getClassContent() {
        return classContent;
    }

    public void setClassContent(byte[] classContent) {
        this.classContent = classContent;
    }

    public Long getCnt() {
        return cnt;
    }

    public void setCnt(Long cnt) {
        this.cnt = cnt;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public void setXpdlHistory(XpdlHistory xpdlHistory) {
        this.xpdlHistory = xpdlHistory;
    }
}
