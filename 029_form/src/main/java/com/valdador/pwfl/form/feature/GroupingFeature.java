/*
 * Grid feature whose ftype is fixed to "grouping" and which carries two display texts; both stay
 * null until set through their setters.
 */
package com.valdador.pwfl.form.feature;

public class GroupingFeature extends GridFeature {

	private String groupByText;
	
	private String showGroupsText;

	public GroupingFeature() {
		super("grouping");
	}

	public String getGroupByText() {
		return groupByText;
	}

	public void setGroupByText(String groupByText) {
		this.groupByText = groupByText;
	}

	public String getShowGroupsText() {
		return showGroupsText;
	}

	public void setShowGroupsText(String showGroupsText) {
		this.showGroupsText = showGroupsText;
	}

}
