/*
 * Reduces an organizational unit to id, name and symbol for use inside other answers.
 */
package com.valdador.pwfl.web.dto.administration.structure.organizationalUnit;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An organizational unit in short: id, name and symbol.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrganizationalUnitDto {

    private Long id;
    private String name;
    private String symbol;

    public static OrganizationalUnitDto fromDomain(OrganizationalUnit unit) {
        // A null unit yields null instead of throwing, so callers can pass an optional relation
        // such as a higher unit straight in.
        return unit == null ? null : new OrganizationalUnitDto(unit.getId(), unit.getName(), unit.getSymbol());
    }
}
