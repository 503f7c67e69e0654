/*
 * Changes and removes virtual table records in the Hibernate session of the running transaction,
 * and passes existence checks to VTManager. update edits the loaded entity and leaves writing it
 * to the session, while delete removes each table's values and columns by native SQL before the
 * table entity itself.
 */
package com.talrarex.util.virtualtables;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.virtualtables.Table;

import org.hibernate.Session;

/**
 * The virtual tables themselves, in the session of the running transaction.
 */
public final class VTable {

	private VTable() {
	}

	public static boolean exists(String id) {
		return VTManager.exists(id);
	}

	public static void update(String id, String name, String description) {
		Table table = HibernateUtil.getSession().get(Table.class, id);
		table.setName(name);
		table.setDescription(description);
	}

	/** Deletes the tables with their columns and values; the number deleted. */
	public static int delete(String[] ids) {
		Session session = HibernateUtil.getSession();
		int deleted = 0;
		// A null array counts as empty and returns 0.
		for (String id : ids == null ? new String[0] : ids) {
			Table table = session.get(Table.class, id);
			if (table != null) {
				session.createNativeQuery("DELETE FROM pm_virtual_table_values WHERE tableid = :table").setParameter("table", id)
						.executeUpdate();
				session.createNativeQuery("DELETE FROM pm_virtual_table_columns WHERE tableid = :table").setParameter("table", id)
						.executeUpdate();
				session.delete(table);
				deleted++;
			}
		}
		return deleted;
	}
}
