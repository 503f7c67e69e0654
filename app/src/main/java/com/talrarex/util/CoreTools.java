package com.talrarex.util;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.search.SearchCancellationHandler;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDao;

import java.util.List;

import org.hibernate.Session;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The index table of a process definition (one row a process, a column an index).
 */
public final class CoreTools {

	private CoreTools() {
	}

	public static String GetProcessTypesTable(String processDefinitionId) {
		return SpringContext.getBean(ProcessDao.class).getProcessIdxTableName(processDefinitionId);
	}

	/** Removes the row of a process whose creation failed, where the definition has its table. */
	public static void rollbackPmIdxData(String processId, String pmIdxTable) {
		if (!getIdxTableColumns(pmIdxTable).isEmpty()) {
			jdbc().update("DELETE FROM " + pmIdxTable + " WHERE processid = ?", processId);
		}
	}

	/** The columns of the index table, none when the definition has no table. */
	public static List<String> getIdxTableColumns(String pmIdxTable) {
		return jdbc().queryForList("SELECT lower(column_name) FROM information_schema.columns WHERE lower(table_name) = ?",
				String.class, pmIdxTable.toLowerCase());
	}

	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(DataSourceFactory.getDataSource());
	}

	/** The variables of a search view (by its id). */
	public static List<AdvanceSearchVariableTable> getAllAdvanceSearchVariableInView(String viewId) {
		return new DBManagement().GetAllAdvanceSearchVariableInView(viewId);
	}

	/** The view's variable of that name; null when the view has none. */
	public static AdvanceSearchVariableTable getAdvanceSearchVariableByNameAndViewId(String name, String viewId) {
		return getAllAdvanceSearchVariableInView(viewId).stream().filter(variable -> name.equals(variable.getName())).findFirst().orElse(null);
	}

	/** How many rows the advanced search found: the count the engine's search left in place of the count query. */
	public static int getSizeAdvanceProcessSearch(Session session, SearchCancellationHandler cancellationHandler, String countQuery) {
		return Integer.parseInt(countQuery);
	}
}
