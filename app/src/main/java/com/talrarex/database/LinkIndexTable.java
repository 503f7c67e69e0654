package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An index of a document set (a row of pm_linkindecies) as the Struts screens name it.
 */
@Getter
@AllArgsConstructor
public class LinkIndexTable {

	private Long id;
	private String indexName;
}
