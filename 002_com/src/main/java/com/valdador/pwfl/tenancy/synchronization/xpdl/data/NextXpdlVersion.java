/*
 * Holds a package id with its next version number and a database object id, and can produce a copy
 * with a freshly allocated object id.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import org.enhydra.dods.DODS;

public class NextXpdlVersion {

    private String packageId;

    private Long nextVersion;

    private Long objectId;

    private Integer objectVersion;

    public NextXpdlVersion() {}

    /**
     * Copies packageId and nextVersion, takes a new object id from the DODS allocator and leaves
     * objectVersion unset. Any allocator failure is rethrown unchecked.
     */
    public NextXpdlVersion generateSnapshot() {
        try {
            final NextXpdlVersion snapshot = new NextXpdlVersion();
            snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
            snapshot.setPackageId(packageId);
            snapshot.setNextVersion(nextVersion);
            return snapshot;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Long getNextVersion() {
        return nextVersion;
    }

    public void setNextVersion(Long nextVersion) {
        this.nextVersion = nextVersion;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }
}
