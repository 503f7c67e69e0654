package com.talrarex.util.virtualtables;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.virtualtables.Table;

/**
 * Whether virtual tables exist, in the session of the running transaction.
 */
public final class VTManager {

	private VTManager() {
	}

	public static boolean exists(String tableId) {
		return tableId != null && HibernateUtil.getSession().get(Table.class, tableId) != null;
	}

	/** The changes of a table's columns or values need the table. */
	public static void shouldExist(String tableId) {
		if (!exists(tableId)) {
			throw new IllegalArgumentException("No virtual table " + tableId);
		}
	}
}
