/*
 * Holds the positions and organizational units to synchronize. Both lists start empty, so a
 * snapshot that lists only one kind leaves the other loop with nothing to do.
 */
package com.valdador.pwfl.tenancy.synchronization.structure;

import com.google.common.collect.Lists;

import java.util.List;

public class StructureSnapshot {

    private List<PositionSnapshot> positions = Lists.newArrayList();

    private List<UnitSnapshot> units = Lists.newArrayList();

    public List<PositionSnapshot> getPositions() {
        return positions;
    }

    public void setPositions(List<PositionSnapshot> positions) {
        this.positions = positions;
    }

    public List<UnitSnapshot> getUnits() {
        return units;
    }

    public void setUnits(List<UnitSnapshot> units) {
        this.units = units;
    }

}
