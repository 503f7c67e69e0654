package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One area of the system rights a user or group may be given: its right level, its depth in the tree
 * (level1, level2, ...), the label shown in the tree and its description.
 */
@Getter
@AllArgsConstructor
public class MainRightsTable {

	private String rightLevel;
	private String depth;
	private String checked;
	private String label;
	private String partial;
	private String full;
	private String description;
}
