package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A document set (a row of pm_links) as the Struts screens name it.
 */
@Getter
@AllArgsConstructor
public class LinkTable {

	private Long id;
	private String linkName;
}
