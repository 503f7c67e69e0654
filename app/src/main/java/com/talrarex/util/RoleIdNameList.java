package com.talrarex.util;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.audit.object.ProcessDef;

import lombok.Getter;
import lombok.Setter;

import org.enhydra.shark.xpdl.elements.Package;

/**
 * A role of the structure as the lists to choose one show it: its id and name, the names of its
 * package and process, and the link that chooses it.
 */
@Getter
@Setter
public class RoleIdNameList {

	private Long id;
	private String roleId;
	private String roleName;
	private String packageName;
	private String processName;
	private String link;

	/** The role with the names of its package and process definition (their ids where no loaded package holds them). */
	public static RoleIdNameList convertFromRole(Role role) {
		RoleIdNameList row = new RoleIdNameList();
		row.setId(role.getId());
		row.setRoleId(role.getRoleId());
		row.setRoleName(role.getRoleName());
		Package pack = role.getPackageId() != null ? XpdlPackageManager.getInstance().getPackage(role.getPackageId()) : null;
		row.setPackageName(pack != null && pack.getName() != null ? pack.getName() : role.getPackageId());
		row.setProcessName(role.getProcessDefId() != null ? new ProcessDef(role.getProcessDefId()).getProcessName() : null);
		return row;
	}
}
