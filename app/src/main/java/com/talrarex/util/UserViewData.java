package com.talrarex.util;

/**
 * An entry of the user's views menu: its position, id, the id of the entry it stands under, its name, its level in the
 * menu and its icon.
 */
public class UserViewData {

	private final int position;
	private final String viewId;
	private final String parentId;
	private final String viewName;
	private final Long level;
	private final String icon;

	public UserViewData(int position, String viewId, String parentId, String viewName, Long level, String icon) {
		this.position = position;
		this.viewId = viewId;
		this.parentId = parentId;
		this.viewName = viewName;
		this.level = level;
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public String getViewId() {
		return viewId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getViewName() {
		return viewName;
	}

	public Long getLevel() {
		return level;
	}

	public String getIcon() {
		return icon;
	}
}
