package com.talrarex.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * One row of the rights to a process definition: the user or group and the rights it holds there
 * (view, create, delete, stats, history).
 */
@Getter
public class ProcessProtection {

	private final String userId;
	private final boolean group;
	private final List<String> rights = new ArrayList<>();

	public ProcessProtection(String userId, boolean group) {
		this.userId = userId;
		this.group = group;
	}
}
