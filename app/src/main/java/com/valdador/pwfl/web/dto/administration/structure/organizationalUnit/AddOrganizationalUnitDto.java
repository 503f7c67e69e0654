package com.valdador.pwfl.web.dto.administration.structure.organizationalUnit;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new or changed organizational unit: its name, symbol, higher unit and director's position.
 */
@Getter
@Setter
@NoArgsConstructor
public class AddOrganizationalUnitDto {

    private String organizationalUnitName;
    private String organizationalUnitSymbol;
    private Long higherOrganizationalUnitId;
    private Long directorPositionId;

    /** The data of a stored unit, as it would be sent to add it again. */
    public static AddOrganizationalUnitDto from(OrganizationalUnit unit) {
        AddOrganizationalUnitDto dto = new AddOrganizationalUnitDto();
        dto.setOrganizationalUnitName(unit.getName());
        dto.setOrganizationalUnitSymbol(unit.getSymbol());
        dto.setHigherOrganizationalUnitId(unit.getHigherOrganizationalUnit() == null ? null : unit.getHigherOrganizationalUnit().getId());
        dto.setDirectorPositionId(unit.getDirectorPosition() == null ? null : unit.getDirectorPosition().getId());
        return dto;
    }
}
