/*
 * Extends the synchronization mapping with the list of user snapshots to synchronize, which starts
 * out as an empty list rather than null.
 */
package com.valdador.pwfl.tenancy.synchronization.users;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserMapping extends SynchronizationMapping {

	private List<UserSnapshot> users = Lists.newArrayList();
}
