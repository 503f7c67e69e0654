/*
 * Flattens a position for the structure view and reduces each related object to its short form.
 * The higher position and the unit become id, name and symbol, roles go through RoleDto.fromDomain
 * and the holder through BasicUserInfoDto.fromEntity.
 */
package com.valdador.pwfl.web.dto.administration.structure.position;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.web.dto.administration.RoleDto;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.OrganizationalUnitDto;
import com.valdador.pwfl.web.dto.administration.user.BasicUserInfoDto;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position of the structure with its higher position, organizational unit, roles and the user
 * who holds it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class StructurePositionDto {

    private Long id;
    private String positionName;
    private String positionSymbol;
    private String description;
    private PositionDto higherPosition;
    private OrganizationalUnitDto organizationalUnit;
    private List<RoleDto> roles;
    private BasicUserInfoDto user;

    public static StructurePositionDto from(Position position) {
        // Arguments must follow the field order, since @AllArgsConstructor takes the fields as
        // declared. A missing higher position or user becomes null through the checks here, and a
        // missing unit through OrganizationalUnitDto.fromDomain. getRoles() is streamed without a
        // check and must not be null; an empty set gives an empty list.
        return new StructurePositionDto(position.getId(), position.getName(), position.getSymbol(),
                position.getDescription(),
                position.getHigherPosition() == null ? null : PositionDto.fromDomain(position.getHigherPosition()),
                OrganizationalUnitDto.fromDomain(position.getOrganizationalUnit()),
                position.getRoles().stream().map(RoleDto::fromDomain).collect(Collectors.toList()),
                position.getUser() == null ? null : BasicUserInfoDto.fromEntity(position.getUser()));
    }
}
