package com.talrarex.util.virtualtables;

import com.talrarex.database.hibernate.HibernateUtil;

import org.hibernate.Session;

/**
 * The records of a virtual table: a record is its values, one a column (pm_virtual_table_values),
 * in the session of the running transaction.
 */
public final class VRecord {

	private VRecord() {
	}

	public static boolean exists(String tableId, String id) {
		return !HibernateUtil.getSession().createNativeQuery("SELECT 1 FROM pm_virtual_table_values WHERE tableid = :table AND recordid = :id")
				.setParameter("table", tableId).setParameter("id", id).list().isEmpty();
	}

	/** Sets the record's value of the column, adding it when the record has none there yet. */
	public static void setValue(String tableId, String id, String columnId, String value) {
		Session session = HibernateUtil.getSession();
		int updated = session.createNativeQuery("UPDATE pm_virtual_table_values SET value = :value WHERE tableid = :table AND recordid = :id"
				+ " AND columnid = :column").setParameter("value", value).setParameter("table", tableId).setParameter("id", id)
				.setParameter("column", columnId).executeUpdate();
		if (updated == 0) {
			session.createNativeQuery("INSERT INTO pm_virtual_table_values (tableid, recordid, columnid, value) VALUES (:table, :id, :column, :value)")
					.setParameter("table", tableId).setParameter("id", id).setParameter("column", columnId).setParameter("value", value)
					.executeUpdate();
		}
	}

	/** Deletes the records; the number of those that were there. */
	public static int delete(String tableId, String[] ids) {
		int deleted = 0;
		for (String id : ids == null ? new String[0] : ids) {
			deleted += HibernateUtil.getSession().createNativeQuery("DELETE FROM pm_virtual_table_values WHERE tableid = :table AND recordid = :id")
					.setParameter("table", tableId).setParameter("id", id).executeUpdate() > 0 ? 1 : 0;
		}
		return deleted;
	}
}
