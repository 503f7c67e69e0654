/*
 * Holds one boolean per PermissionType for a single user or group. All flags start false and
 * setPermissionBasedOnType turns them on. The sixteen flags match the enum's sixteen constants one
 * to one.
 */
package com.valdador.pwfl.administration.permissions;

import lombok.Getter;
import lombok.Setter;

/**
 * The permissions a user or a group holds, one flag each.
 */
@Getter
@Setter
public class Permissions {

	/**
	 * Final, so Lombok gives it a getter only.
	 */
	private final ResourceId resourceId;
	private boolean system;
	private boolean admin;
	private boolean archive;
	private boolean docClasses;
	private boolean link;
	private boolean workflow;
	private boolean createProcess;
	private boolean searchProcess;
	private boolean stats;
	private boolean calendar;
	private boolean userAccount;
	private boolean reports;
	private boolean views;
	private boolean plugins;
	private boolean history;
	private boolean hideSystemDashboard;

	public Permissions(String resourceName, boolean isGroup) {
		this.resourceId = new ResourceId(resourceName, isGroup);
	}
}
