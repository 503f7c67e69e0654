/*
 * Stores one version of a package with its upload time and a single data record holding the
 * content, and identifies it by package id and version alone. generateSnapshot builds a new row
 * with a new object id and a copied data record linked back to it.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.enhydra.dods.DODS;

public class Xpdl {

    private String packageId;

    private Long version;

    private Long classVersion;

    private Date uploadTime;

    private Long objectId;
    
    private Integer objectVersion;

    private Set<XpdlData> data;

    public Xpdl() {}

    /**
     * Copies every field except objectVersion. The data record is snapshotted with the new parent,
     * so both rows get new object ids. Requires data to be set.
     */
    public Xpdl generateSnapshot() {
        try {
            final Xpdl snapshot = new Xpdl();
            snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
            snapshot.setPackageId(packageId);
            snapshot.setVersion(version);
            snapshot.setClassVersion(classVersion);
            snapshot.setUploadTime(uploadTime);
            snapshot.setData(getData().generateSnapshot(snapshot));
            return snapshot;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Requires non-null packageId and version on this object; the argument's fields may be null.
     */
    public boolean sameAs(Xpdl xpdl) {
        return packageId.equals(xpdl.getPackageId()) &&
               version.equals(xpdl.getVersion());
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

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the single element and throws if data was never set or the set is empty.
     */
    public XpdlData getData() {
        return data.iterator().next();
    }

    /**
     * Replaces any previous set, leaving the row with exactly one data record.
     */
    public void setData(XpdlData data) {
        this.data = new HashSet<XpdlData>(1);
        this.data.add(data);
    }

    @Override
    public boolean equals(Object xpdl) {
        if (!(xpdl instanceof Xpdl)) {
            return false;
        }
        return sameAs((Xpdl)xpdl);
    }

    @Override
    public int hashCode() {
        // Null-safe and built from the same two fields as equals. For example, package "A" with
        // version 2 gives 31 * "A".hashCode() + 2.
        int h = packageId == null ? 0 : packageId.hashCode();
        return 31 * h + (version == null ? 0 : version.hashCode());
    }
}
