/*
 * Static helpers run native SQL on the session from HibernateUtil, so their changes join the
 * caller's transaction. A column is keyed by its table and id; create writes only the key, so a
 * name and description need a later update. Deleting a column removes its values first.
 */
package com.talrarex.util.virtualtables;

import com.talrarex.database.hibernate.HibernateUtil;

import org.hibernate.Session;

/**
 * The columns of a virtual table (pm_virtual_table_columns), in the session of the running
 * transaction.
 */
public final class VColumn {

	private VColumn() {
	}

	public static boolean exists(String tableId, String id) {
		// Only emptiness is checked, so duplicate rows still count as one match.
		return !HibernateUtil.getSession().createNativeQuery("SELECT 1 FROM pm_virtual_table_columns WHERE tableid = :table AND id = :id")
				.setParameter("table", tableId).setParameter("id", id).list().isEmpty();
	}

	public static void create(String tableId, String id) {
		HibernateUtil.getSession().createNativeQuery("INSERT INTO pm_virtual_table_columns (tableid, id) VALUES (:table, :id)")
				.setParameter("table", tableId).setParameter("id", id).executeUpdate();
	}

	public static void update(String tableId, String id, String name, String description) {
		HibernateUtil.getSession()
				.createNativeQuery("UPDATE pm_virtual_table_columns SET name = :name, description = :description WHERE tableid = :table AND id = :id")
				.setParameter("name", name).setParameter("description", description).setParameter("table", tableId)
				.setParameter("id", id).executeUpdate();
	}

	/** Deletes the column with its values; whether it was there. */
	public static boolean delete(String tableId, String id) {
		Session session = HibernateUtil.getSession();
		// Values go before the column, so that no value row is left for a column that is gone.
		session.createNativeQuery("DELETE FROM pm_virtual_table_values WHERE tableid = :table AND columnid = :id")
				.setParameter("table", tableId).setParameter("id", id).executeUpdate();
		// Only a deleted column row counts: values removed for an absent column still give false.
		return session.createNativeQuery("DELETE FROM pm_virtual_table_columns WHERE tableid = :table AND id = :id")
				.setParameter("table", tableId).setParameter("id", id).executeUpdate() > 0;
	}

	/** The number of the columns deleted. */
	public static int delete(String tableId, String[] ids) {
		int deleted = 0;
		// A null array counts as empty, so nothing is deleted and 0 is returned.
		for (String id : ids == null ? new String[0] : ids) {
			deleted += delete(tableId, id) ? 1 : 0;
		}
		return deleted;
	}
}
