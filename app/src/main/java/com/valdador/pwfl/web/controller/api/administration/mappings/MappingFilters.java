package com.valdador.pwfl.web.controller.api.administration.mappings;

import lombok.Getter;
import lombok.Setter;

/**
 * The request parameters that filter the users' mappings, each by its name.
 */
@Getter
@Setter
public class MappingFilters {

	private String userName;
	private String firstName;
	private String lastName;
	private String group;
	private String positionName;
	private String positionSymbol;
	private String organizationalUnitName;
	private String organizationalUnitSymbol;
	private String roleId;
}
