package com.talrarex.util.reports.view;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.sql.SQLException;

/**
 * The view of a report: a stored view by its id, or a new view over an SQL query.
 */
public class ViewFactory {

	/** The source of a view kept over an SQL query (_SQLView.save). */
	public static final String SQL_QUERY_SOURCE = "SQLQuery";

	/**
	 * A number is the id of a stored view: one over an SQL query (its values hold the query), else
	 * a search view (not built yet, see README); anything else is the SQL query of a new view.
	 */
	public View make(String user, String viewInfo) throws SQLException, ViewDoesNotExistException {
		if (viewInfo == null || !viewInfo.trim().matches("\\d+")) {
			return new _SQLView(viewInfo, user, -1L);
		}
		long id = Long.parseLong(viewInfo.trim());
		UserSearchViewTable stored = new DBManagement().getUserSearchView(viewInfo);
		if (stored == null || !SQL_QUERY_SOURCE.equals(stored.getSource())) {
			throw new ViewDoesNotExistException(id);
		}
		return new _SQLView(stored.getValues(), user, id);
	}
}
