package com.valdador.pwfl.tenancy.synchronization.structure;

import lombok.Getter;
import lombok.Setter;

/**
 * A role of a position: the role's id in its process definition of its package.
 */
@Getter
@Setter
public class RoleSnapshot {

	private String packageId;

	private String processDefId;

	private String roleId;
}
