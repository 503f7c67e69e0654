/*
 * Creates each group in the mapping that the user service cannot find by name. Groups that already
 * exist are left untouched, so a repeated run creates nothing new.
 */
package com.valdador.pwfl.tenancy.synchronization.groups;

import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import org.springframework.beans.factory.annotation.Autowired;

public class GroupSynchronization extends Synchronization<GroupMapping>{

	@Autowired
	private UserService userService;

	public GroupSynchronization(GroupMapping mapping) {
		super(mapping);
	}

	@Override
	protected void doSynchronize() throws Exception {
		for (GroupSnapshot syncGroup : mapping.getGroups()){
			UserGroup group = userService.getGroup(syncGroup.getName());
			// Only a missing group is acted on. An existing group keeps its stored fields.
			if (group == null){
				userService.createGroup(syncGroup.asUserGroup());
			}
		}
	}

}
