package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A row of pm_linkconnection: the index of a document class that a document set's index is
 * connected to.
 */
@Getter
@AllArgsConstructor
public class LinkConnectionTable {

	private Long linkId;
	private Long docClassId;
	private Long indexId;
}
