package com.talrarex.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.core.Ordered;

/**
 * A tab of a screen's tab menu: its key, label and link, in the order of its number.
 */
@Getter
@AllArgsConstructor
public class TabMenuData implements Ordered {

	private String key;
	private String label;
	private String link;
	private int order;
}
