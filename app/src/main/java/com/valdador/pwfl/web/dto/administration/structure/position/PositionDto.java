/*
 * Shrinks a position to id, name and symbol, used for a position's higher position and a unit's
 * director.
 */
package com.valdador.pwfl.web.dto.administration.structure.position;

import com.valdador.pwfl.administration.structure.Position;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position in short: id, name and symbol.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PositionDto {

    private Long id;
    private String name;
    private String symbol;

    public static PositionDto fromDomain(Position position) {
        // Unlike OrganizationalUnitDto.fromDomain this has no null guard, and callers check for
        // null first.
        return new PositionDto(position.getId(), position.getName(), position.getSymbol());
    }
}
