/*
 * Search criteria bound from request parameters by property name for the list and export
 * endpoints; each may be null.
 */
package com.valdador.pwfl.web.controller.api.administration.organizationalUnit;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrganizationalUnitSearchFilters {
    private String name;
    private String symbol;
    private String highOuName;
    private String highOuSymbol;
    private String directorName;
    private String directorSymbol;
}
