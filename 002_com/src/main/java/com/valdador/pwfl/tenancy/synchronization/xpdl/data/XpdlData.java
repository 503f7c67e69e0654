/*
 * Carries the stored content and class content of one package version, with a counter and a link
 * back to its owning row.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import org.enhydra.dods.DODS;

public class XpdlData {

    private byte[] content;
    
    private byte[] classContent;

    private Long cnt;

    private Long objectId;
    
    private Integer objectVersion;

    /**
     * Has no getter; it is set only through setXpdl.
     */
    private Xpdl xpdl;
    
    public XpdlData() {}

    /**
     * Gives the copy a new object id and points it at the supplied parent. The byte arrays are
     * shared with this object rather than copied, and objectVersion is left unset.
     */
    public XpdlData generateSnapshot(Xpdl parent) {
        try {
            final XpdlData snapshot = new XpdlData();
            snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
            snapshot.setContent(content);
            snapshot.setClassContent(classContent);
            snapshot.setCnt(cnt);
            snapshot.setXpdl(parent);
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

    public void setXpdl(Xpdl xpdl) {
        this.xpdl = xpdl;
    }
}
