/*
 * Carries the list of group snapshots that GroupSynchronization creates; the list starts empty
 * rather than null.
 */
package com.valdador.pwfl.tenancy.synchronization.groups;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

public class GroupMapping extends SynchronizationMapping {

	private List<GroupSnapshot> groups = Lists.newArrayList();

	public List<GroupSnapshot> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupSnapshot> groups) {
		this.groups = groups;
	}

}
