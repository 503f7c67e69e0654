package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import org.enhydra.dods.DODS;

/**
 * A counter of the engine by its name, copied between tenants with the packages.
 */
public class XpdlCounter {

    private String name;

    private long number;

    private Long objectId;

    private Integer objectVersion;

    /**
     * The copy gets a freshly allocated object id, so it is stored as a new row.
     */
    public XpdlCounter generateSnapshot() {
        try {
            final XpdlCounter snapshot = new XpdlCounter();
            snapshot.objectId = DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue();
            snapshot.name = name;
            snapshot.number = number;
            return snapshot;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getName() {
        return name;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }
}
