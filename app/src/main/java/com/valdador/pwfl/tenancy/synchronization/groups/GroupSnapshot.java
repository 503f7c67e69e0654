package com.valdador.pwfl.tenancy.synchronization.groups;

import com.valdador.pwfl.administration.user.UserGroup;

import lombok.Getter;
import lombok.Setter;

/**
 * A group of the reference database, by its name.
 */
@Getter
@Setter
public class GroupSnapshot {

	private String name;

	private String description;

	public UserGroup asUserGroup() {
		UserGroup group = new UserGroup();
		group.setName(name);
		group.setDescription(description);
		return group;
	}
}
