package com.valdador.pwfl.administration.permissions;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A permission in the tree of permissions, with its translated name and the permissions below it.
 */
@Getter
public class PermissionTreeNode {

	private final PermissionType type;
	private final String name;
	private final List<PermissionTreeNode> children = new ArrayList<>();

	public PermissionTreeNode(PermissionType type, String name) {
		this.type = type;
		this.name = name;
	}
}
