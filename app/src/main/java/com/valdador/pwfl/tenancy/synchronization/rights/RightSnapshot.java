package com.valdador.pwfl.tenancy.synchronization.rights;

import lombok.Getter;
import lombok.Setter;

/**
 * A right of a user or group at a level. A level of one document class or link names it by
 * "@token@" (e.g. "system.archive.docclasses.@token@.read"), and the token holds the class's or
 * link's name, whose id in the client's database takes its place.
 */
@Getter
@Setter
public class RightSnapshot {

	private static final String TOKEN = "@token@";

	private String resourceId;

	private boolean group;

	private String level;

	private String token;

	private Integer type;

	public boolean levelIsSpecificDocClass() {
		return level.startsWith("system.archive.docclasses." + TOKEN);
	}

	public boolean levelIsSpecificLink() {
		return level.startsWith("system.archive.links." + TOKEN);
	}
}
