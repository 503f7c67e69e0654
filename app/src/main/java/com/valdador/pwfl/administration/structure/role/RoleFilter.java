package com.valdador.pwfl.administration.structure.role;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Selects a role by its participant id, optionally narrowed to the package and process definition
 * that declare it; a null part matches any.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class RoleFilter {

	private String roleId;
	private String packageId;
	private String processDefId;
}
