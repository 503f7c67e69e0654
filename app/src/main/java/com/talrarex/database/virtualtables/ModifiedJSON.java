package com.talrarex.database.virtualtables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * The changes a virtual tables' grid sends (setJsonChanges' jsonString): the grid's type
 * (tablesGrid, columnsGrid or valuesGrid), the virtual table, the ids of the deleted rows and the
 * changed rows, each its fields by name ("id" its id, "oldId" when it is new).
 */
@Getter
public class ModifiedJSON {

	private String type;
	private String tableId;
	private String[] deleted = new String[0];
	private List<Map<String, String>> modified = new ArrayList<>();
}
