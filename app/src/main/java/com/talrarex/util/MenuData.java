package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One entry of a user's main menu: the page it opens, its label, its place and its icon.
 */
@Getter
@AllArgsConstructor
public class MenuData {

	private final String id;

	private final String path;

	private final String name;

	private final int order;

	private final String icon;
}
