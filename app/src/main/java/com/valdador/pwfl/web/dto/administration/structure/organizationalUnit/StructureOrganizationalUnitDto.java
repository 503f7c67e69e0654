/*
 * Copies a unit's own fields and keeps its higher unit and director position as domain objects.
 * Jackson skips those two and serializes getHigherUnit and getDirector instead, which shrink them
 * to OrganizationalUnitDto and PositionDto on each call. Instances come only from the static
 * factory.
 */
package com.valdador.pwfl.web.dto.administration.structure.organizationalUnit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;

import lombok.Getter;

/**
 * An organizational unit of the structure with its higher unit and its director's position; the
 * answer carries those two in short.
 */
@Getter
public class StructureOrganizationalUnitDto {

    private final Long id;
    private final String name;
    private final String symbol;
    private final String description;
    /**
     * Hidden from JSON so the domain object is not serialized whole; the answer exposes it through
     * getHigherUnit.
     */
    @JsonIgnore
    private final OrganizationalUnit higherOrganizationalUnit;
    @JsonIgnore
    private final Position directorPosition;

    private StructureOrganizationalUnitDto(OrganizationalUnit unit) {
        this.id = unit.getId();
        this.name = unit.getName();
        this.symbol = unit.getSymbol();
        this.description = unit.getDescription();
        this.higherOrganizationalUnit = unit.getHigherOrganizationalUnit();
        this.directorPosition = unit.getDirectorPosition();
    }

    public static StructureOrganizationalUnitDto from(OrganizationalUnit unit) {
        return new StructureOrganizationalUnitDto(unit);
    }

    public OrganizationalUnitDto getHigherUnit() {
        // No null check is needed, since fromDomain already returns null for a unit with no higher
        // unit.
        return OrganizationalUnitDto.fromDomain(higherOrganizationalUnit);
    }

    public PositionDto getDirector() {
        // PositionDto.fromDomain has no null guard, so the check for a unit without a director is
        // made here.
        return directorPosition == null ? null : PositionDto.fromDomain(directorPosition);
    }
}
