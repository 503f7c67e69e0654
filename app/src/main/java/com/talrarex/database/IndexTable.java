package com.talrarex.database;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An index of a document class (a row of pm_indecies) as the administration screens show it: its
 * name, description, type ("string", "integer", ...), allowed values and order, and the value a
 * screen fills in for it.
 */
@Getter
@Setter
@NoArgsConstructor
public class IndexTable {

	private Long id;
	private Long docclassId;
	private String indexName;
	private String indexDescription;
	private String indexType;
	private String indexValues;
	private Long indexOrderId;
	private String indexDefaultValue;

	public IndexTable(Long docclassId, String indexName, String indexDescription, String indexType, String indexValues) {
		this.docclassId = docclassId;
		this.indexName = indexName;
		this.indexDescription = indexDescription;
		this.indexType = indexType;
		this.indexValues = indexValues;
	}
}
