package com.valdador.pwfl.web.dto.administration.structure.position;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new or changed position: its name, symbol, higher position, organizational unit and roles.
 */
@Getter
@Setter
@NoArgsConstructor
public class AddPositionDto {

    private String positionName;
    private String positionSymbol;
    private Long higherPositionId;
    private Long organizationalUnitId;
    private List<Long> rolesId;
}
