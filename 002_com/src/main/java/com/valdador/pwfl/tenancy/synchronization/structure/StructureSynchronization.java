/*
 * Creates any positions and organizational units from a structure snapshot that the structure
 * service does not already have, attaches their roles, and then links them to each other. The work
 * runs in a fixed order: positions, then units, then relationships. The first two passes record
 * every snapshot entry by symbol in a per-run SyncContext, and the third pass resolves links
 * through those maps before falling back to the service. Existing positions and units are reused
 * rather than overwritten, apart from the links set in the last pass.
 */
package com.valdador.pwfl.tenancy.synchronization.structure;

import com.google.common.collect.Maps;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class StructureSynchronization extends Synchronization<StructureMapping> {

    @Autowired
    private RoleService roleService;

    @Autowired
    private StructureService structureService;

    public StructureSynchronization(StructureMapping mapping) {
        super(mapping);
        // The context holds the symbol maps shared by all three passes, and the positions() and
        // units() accessors cast it back to SyncContext.
        registerContext(new SyncContext());
    }

    @Override
    protected void doSynchronize() throws Exception {
        synchronizePositions();
        synchronizeUnits();
        synchronizeRelationships();
    }

    private void synchronizePositions() {
        for (PositionSnapshot positionSnapshot : mapping.getStructure().getPositions()) {
            Position position = structureService.getPosition(positionSnapshot.getSymbol());
            if (position == null) {
                position = positionSnapshot.newPosition();
                structureService.createPosition(position);
            }
            // Roles are added for every position in the snapshot, new or existing. A role the role
            // service cannot find is only logged, and the remaining roles still proceed.
            for (RoleSnapshot roleSnapshot : positionSnapshot.getRoles()) {
                Role role = roleService.getRole(roleSnapshot.getPackageId(), roleSnapshot.getProcessDefId(), roleSnapshot.getRoleId());
                if (role == null) {
                    logger.warn("Role [{}:{}:{}] defined for position [{}] does not exists",
                            roleSnapshot.getPackageId(),
                            roleSnapshot.getProcessDefId(),
                            roleSnapshot.getRoleId(),
                            position.getName());
                } else {
                    roleService.addRole(position.getId(), role.getId());
                }
            }
            // Records the position under its symbol, so later passes can link to it without
            // another lookup. A repeated symbol overwrites the earlier entry.
            positions().put(position.getSymbol(), position);
        }
    }

    private void synchronizeUnits() {
        for (UnitSnapshot unitSnapshot : mapping.getStructure().getUnits()) {
            OrganizationalUnit unit = structureService.getOrganizationalUnit(unitSnapshot.getSymbol());
            if (unit == null) {
                unit = unitSnapshot.newUnit();
                structureService.createOrganizationalUnit(unit);
            }
            units().put(unit.getSymbol(), unit);
        }
    }

    /**
     * Runs after both maps are filled, so a position can name a higher position or unit that
     * appears later in the snapshot. Each entity is saved through the service once, after both of
     * its links are set.
     */
    private void synchronizeRelationships() {
        for (PositionSnapshot snapshot : mapping.getStructure().getPositions()) {
            Position position = positions().get(snapshot.getSymbol());
            updatePositionHigherPosition(position, snapshot);
            updatePositionUnit(position, snapshot);
            structureService.updatePosition(position);
        }
        for (UnitSnapshot snapshot : mapping.getStructure().getUnits()) {
            OrganizationalUnit unit = units().get(snapshot.getSymbol());
            updateUnitDirectorPosition(unit, snapshot);
            updateUnitHigherUnit(unit, snapshot);
            structureService.updateOrganizationalUnit(unit);
        }

    }

    private void updatePositionHigherPosition(Position position, PositionSnapshot snapshot) {
        String higher = snapshot.getHigherPosition();
        // A blank or missing symbol leaves the current higher position unchanged. For example, if
        // snapshot B names higher position A and A is in this snapshot, the mapped instance is
        // used. Otherwise structureService.getPosition("A") is called and its result is set as is.
        if (StringUtils.hasText(higher)) {
            Position hiPosition = positions().containsKey(higher) ? positions().get(higher) : structureService.getPosition(higher);
            position.setHigherPosition(hiPosition);
        }
    }

    private void updatePositionUnit(Position position, PositionSnapshot snapshot) {
        String unitSymbol = snapshot.getUnit();
        if (StringUtils.hasText(unitSymbol)) {
            OrganizationalUnit unit = units().containsKey(unitSymbol) ? units().get(unitSymbol) : structureService.getOrganizationalUnit(unitSymbol);
            position.setOrganizationalUnit(unit);
        }
    }

    private void updateUnitDirectorPosition(OrganizationalUnit unit, UnitSnapshot snapshot) {
        String posSymbol =snapshot.getDirectorPosition();
        if (StringUtils.hasText(posSymbol)) {
            Position position = positions().containsKey(posSymbol) ? positions().get(posSymbol) : structureService.getPosition(posSymbol);
            unit.setDirectorPosition(position);
        }
    }

    private void updateUnitHigherUnit(OrganizationalUnit unit, UnitSnapshot snapshot) {
        String unitSymbol = snapshot.getHigherUnit();
        if (StringUtils.hasText(unitSymbol)) {
            OrganizationalUnit higher = units().containsKey(unitSymbol) ? units().get(unitSymbol) : structureService.getOrganizationalUnit(unitSymbol);
            unit.setHigherOrganizationalUnit(higher);
        }
    }

    private Map<String, Position> positions() {
        return ((SyncContext) context()).positions;
    }

    private Map<String, OrganizationalUnit> units() {
        return ((SyncContext) context()).units;
    }

    /**
     * Per-run state keyed by symbol, whose clear method empties both maps.
     */
    private static class SyncContext implements Context {
        Map<String, Position> positions = Maps.newHashMap();

        Map<String, OrganizationalUnit> units = Maps.newHashMap();

        @Override
        public void clear() {
            positions.clear();
            units.clear();
        }
    }
}
