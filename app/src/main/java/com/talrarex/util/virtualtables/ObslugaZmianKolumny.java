package com.talrarex.util.virtualtables;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The changes of a virtual table's columns grid: each changed row is a column, by its id, with its
 * name (columnName) and description (columnDesc).
 */
public class ObslugaZmianKolumny extends ObslugaZmian {

	public ObslugaZmianKolumny(ArrayList<Hashtable<String, String>> modified, String tableId, String userId) {
		super(modified, tableId, userId);
	}

	@Override
	protected boolean createNew(String id, String tableId) {
		if (VColumn.exists(tableId, id)) {
			return false;
		}
		VColumn.create(tableId, id);
		return true;
	}

	@Override
	protected void zapiszLubDodajNoweWartosci(String id, Hashtable<String, String> singleModified) {
		if (!VColumn.exists(tableId, id)) {
			VColumn.create(tableId, id);
		}
		VColumn.update(tableId, id, singleModified.get("columnName"), singleModified.get("columnDesc"));
	}

	@Override
	protected boolean exists(String id, String tableId) {
		return VColumn.exists(tableId, id);
	}
}
