/*
 * Creates substitutions between two users, optionally limited to a process definition and a role,
 * and records them for deletion. The detailed overload resolves the users and the role, then
 * delegates to createSubstitution(Substitution), the only place that saves and records.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.SubstitutionCreator;

import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class SubstitutionCreatorImpl extends AbstractResourceCreator implements SubstitutionCreator {

	@Autowired
	SubstitutionService substitutionService;

	@Autowired
	UserService userService;

	@Autowired
	RoleService roleService;

	public SubstitutionCreatorImpl() {
		super(Substitution.class);
	}

	@Override
	public Substitution createSubstitution(String substituted, String substitute, String procDefId, Role role,
			LocalDateTime start, LocalDateTime finish) {
		// A role without an id is treated as unsaved and replaced by the stored role matched by
		// package id, process definition id and role id. A null role is passed through unchanged.
		if (role != null && role.getId() == null) {
			role = roleService.getRole(role.getPackageId(), role.getProcessDefId(), role.getRoleId());
		}

		Substitution substitution = new Substitution();
		// Both users are loaded by user name.
		substitution.setSubstituted(userService.getUser(substituted));
		substitution.setSubstitute(userService.getUser(substitute));
		substitution.setProcessDefId(procDefId);
		substitution.setRole(role);
		substitution.setStartDate(start);
		substitution.setFinishDate(finish);

		return createSubstitution(substitution);
	}

	@Override
	public Substitution createSubstitution(Substitution substitution) {
		substitutionService.createSubstitution(substitution);
		resourceCreated(substitution);
		return substitution;
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		// The recorded Substitution object itself is handed to the service for deletion.
		substitutionService.deleteSubstitution((Substitution) resource);
	}

}
