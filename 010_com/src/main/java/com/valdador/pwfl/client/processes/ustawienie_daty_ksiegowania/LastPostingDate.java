/*
 * Finds the most recent posting date stored in pm_idx_pr_ust_daty and writes it into the given
 * workflow parameter. Rows are read with the newest id first. The first non-null value shaped like
 * three dash-separated parts is copied into the_value. If no row matches, the parameter keeps its
 * old value.
 */
package com.valdador.pwfl.client.processes.ustawienie_daty_ksiegowania;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class LastPostingDate {

	public static void execute(AppParameter oldDate) {

		String query = "SELECT id, data_ksiegowania FROM pm_idx_pr_ust_daty ORDER BY id DESC";
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("data_ksiegowania", StandardBasicTypes.STRING);
		List<Map<String, Object>> result = finder.find(builder);

		for (Map<String, Object> record : result) {
			// The pattern only needs at least one character around each of two dashes, so a
			// yyyy-MM-dd value passes but so does any text like a-b-c.
			if (record.get("data_ksiegowania") != null && record.get("data_ksiegowania").toString().matches(".+-.+-.+")) {
				oldDate.the_value = (String) record.get("data_ksiegowania");
				break;
			}
		}
	}
}
