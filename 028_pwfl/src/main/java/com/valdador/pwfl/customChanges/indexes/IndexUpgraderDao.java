/*
 * Reads archive index definitions together with their document class and builds updates against
 * the per-class index tables. getAll maps each joined row to an IndexUpgraderDomain.
 * generateStringValueUpdateStatement derives the table name from the document class id and the
 * column name from the index id.
 */
package com.valdador.pwfl.customChanges.indexes;

import com.valdador.pwfl.archive.IndexType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.statement.core.UpdateStatement;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class IndexUpgraderDao {

	private static final String SELECT_INDEXES_QUERY = "SELECT pm_indecies.id as id, pm_indecies.indexname as name, pm_indecies.indextype as type, pm_docclasses.id as documentClassId\n"
			+ "FROM pm_indecies\n" + "JOIN pm_docclasses ON pm_indecies.docclassid = pm_docclasses.id";

	/**
	 * Lombok's generated constructor rejects a null connection with a NullPointerException.
	 */
	@NonNull
	private JdbcConnection connection;

	public List<IndexUpgraderDomain> getAll() throws DatabaseException, SQLException {
		// The statement and result set are closed once the list is built, and also when reading
		// fails.
		try (final PreparedStatement statement = connection.prepareStatement(SELECT_INDEXES_QUERY);
				final ResultSet resultSet = statement.executeQuery()) {
			return toList(resultSet);
		}
	}

	private List<IndexUpgraderDomain> toList(final ResultSet resultSet) throws SQLException {
		final List<IndexUpgraderDomain> list = new LinkedList<>();
		while (resultSet.next()) {
			list.add(toDomain(resultSet));
		}
		return list;
	}

	private IndexUpgraderDomain toDomain(ResultSet resultSet) throws SQLException {
		return IndexUpgraderDomain.builder().id(resultSet.getLong("id")).name(resultSet.getString("name"))
				.type(IndexType.getType(resultSet.getString("type")))
				.documentClassId(resultSet.getLong("documentClassId")).build();
	}

	public UpdateStatement generateStringValueUpdateStatement(IndexUpgraderDomain index, String value,
			String whereValueEquals) {
		final UpdateStatement statement = new UpdateStatement("", "", getDocumentClassTableName(index.getDocumentClassId()));
		final String columnName = getIndexColumnName(index.getId());
		statement.addNewColumnValue(columnName, value);
		// Only cells exactly equal to whereValueEquals change; for index 7, value "true" and "1",
		// this sets idx0007 = 'true' where idx0007 = '1'.
		statement.setWhereClause(columnName + " = '" + whereValueEquals + "'");
		return statement;
    }

	private String getDocumentClassTableName(final Long documentClassId) {
		// Document class 12 gives table pm_idx00012; the prefix is fixed and the id is not padded
		// to a width.
		return "pm_idx000" + documentClassId;
	}

	private String getIndexColumnName(final Long indexId) {
		return "idx000" + indexId;
	}
}
