package com.talrarex.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The system rights of one user or group: the labels of the areas it holds in full.
 */
@Getter
public class SystemProtectionFlat {

	private final String userName;
	private final boolean group;
	private final List<String> modules = new ArrayList<>();

	public SystemProtectionFlat(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}
}
