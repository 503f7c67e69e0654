/*
 * Stores an archived version of a package: the same fields as a live package row, plus the time it
 * entered history and one data record. Rows are equal by package id and version only, so two
 * history rows for the same pair collapse in a set even if their object ids or history times
 * differ. generateSnapshot copies it with new object ids for both the row and its data.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.enhydra.dods.DODS;

public class XpdlHistory {

    private String packageId;

    private Long version;

    private Long classVersion;

    private Date uploadTime;

    private Date historyUploadTime;

    private Long objectId;

    private Integer objectVersion;

    private Set<XpdlHistoryData> data;

    public XpdlHistory() {}

    /**
     * Copies every field except objectVersion, and the data copy is linked to the new parent.
     * Requires data to be set; allocator failures are rethrown unchecked.
     */
    public XpdlHistory generateSnapshot() {
        try {
            final XpdlHistory snapshot = new XpdlHistory();
            snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
            snapshot.setPackageId(packageId);
            snapshot.setVersion(version);
            snapshot.setClassVersion(classVersion);
            snapshot.setUploadTime(uploadTime);
            snapshot.setData(getData().generateSnapshot(snapshot));
            snapshot.setHistoryUploadTime(historyUploadTime);
            return snapshot;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Requires non-null packageId and version on this object.
     */
    public boolean sameAs(XpdlHistory xpdlHistory) {
        return packageId.equals(xpdlHistory.getPackageId()) &&
               version.equals(xpdlHistory.getVersion());
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getClassVersion() {
        return classVersion;
    }

    public void setClassVersion(Long classVersion) {
        this.classVersion = classVersion;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Date getHistoryUploadTime() {
        return historyUploadTime;
    }

    public void setHistoryUploadTime(Date historyUploadTime) {
        this.historyUploadTime = historyUploadTime;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the single data record and fails if none was set.
     */
    public XpdlHistoryData getData() {
        return data.iterator().next();
    }

    public void setData(XpdlHistoryData data) {
        this.data = new HashSet<XpdlHistoryData>(1);
        this.data.add(data);
    }

    @Override
    public boolean equals(Object xpdlHistory) {
        // The instanceof test also rejects null, so equals(null) is false rather than throwing.
        return xpdlHistory instanceof XpdlHistory && sameAs((XpdlHistory) xpdlHistory);
    }

    @Override
    public int hashCode() {
        // Null-safe hash over the same two fields equals compares, keeping the two consistent.
        return Objects.hash(packageId, version);
    }
}
