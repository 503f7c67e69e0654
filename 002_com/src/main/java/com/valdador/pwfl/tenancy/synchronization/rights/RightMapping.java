/*
 * Carries the list of right snapshots that RightSynchronization applies; the list starts empty
 * rather than null.
 */
package com.valdador.pwfl.tenancy.synchronization.rights;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

public class RightMapping extends SynchronizationMapping {

	private List<RightSnapshot> rights = Lists.newArrayList();

	public List<RightSnapshot> getRights() {
		return rights;
	}

	public void setRights(List<RightSnapshot> rights) {
		this.rights = rights;
	}

}
