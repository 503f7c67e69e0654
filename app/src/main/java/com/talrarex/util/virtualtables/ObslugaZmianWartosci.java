package com.talrarex.util.virtualtables;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The changes of a virtual table's values grid: each changed row is a record, by its id, with its
 * values by the ids of the table's columns (other fields of the row are not the table's).
 */
public class ObslugaZmianWartosci extends ObslugaZmian {

	public ObslugaZmianWartosci(ArrayList<Hashtable<String, String>> modified, String tableId, String userId) {
		super(modified, tableId, userId);
	}

	/** A record is its values, so a new one takes them when they are saved. */
	@Override
	protected boolean createNew(String id, String tableId) {
		return !VRecord.exists(tableId, id);
	}

	@Override
	protected void zapiszLubDodajNoweWartosci(String id, Hashtable<String, String> singleModified) {
		for (Map.Entry<String, String> value : singleModified.entrySet()) {
			if (!"id".equals(value.getKey()) && VColumn.exists(tableId, value.getKey())) {
				VRecord.setValue(tableId, id, value.getKey(), value.getValue());
			}
		}
	}

	@Override
	protected boolean exists(String id, String tableId) {
		return VRecord.exists(tableId, id);
	}
}
