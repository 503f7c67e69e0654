/*
 * Rewrites stored boolean values in archive index columns from "1" and "0" to "true" and "false".
 * generateStatements reads every index definition through IndexUpgraderDao on the Liquibase JDBC
 * connection. It keeps only the BOOLEAN indexes and asks the DAO for two updates per index.
 */
package com.valdador.pwfl.customChanges.indexes;

import com.valdador.pwfl.archive.IndexType;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.UpdateStatement;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Fixes 'value' for {@link Boolean} field in archive indexes: values stored as
 * "1" or "0" are rewritten to "true" or "false".
 */
@Slf4j
public class FixBooleanIndexesUpgradeChange implements CustomSqlChange {

	@Override
	@SneakyThrows
	public SqlStatement[] generateStatements(Database database) {
		// The cast requires the Liquibase connection to be a JdbcConnection; any other connection
		// type fails here with ClassCastException.
		IndexUpgraderDao indexUpgraderDao = new IndexUpgraderDao((JdbcConnection) database.getConnection());
		final List<IndexUpgraderDomain> booleanIndexes = indexUpgraderDao.getAll().stream()
				.filter(index -> index.getType() == IndexType.BOOLEAN)
				.peek(index -> log.debug("Updating values for index [id={}], [name={}]", index.getId(), index.getName()))
				.collect(Collectors.toList());
		// All "1" to "true" updates come first, then all "0" to "false" ones, so two boolean
		// indexes give four statements.
		Stream<UpdateStatement> statementStream = Stream.concat(
				booleanIndexes.stream().map(
						index -> indexUpgraderDao.generateStringValueUpdateStatement(index, Boolean.TRUE.toString(), "1")),
				booleanIndexes.stream().map(
						index -> indexUpgraderDao.generateStringValueUpdateStatement(index, Boolean.FALSE.toString(), "0")));
		return statementStream.toArray(UpdateStatement[]::new);
	}

	@Override
	public String getConfirmationMessage() {
		return null;
	}

	@Override
	public void setUp() {

	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {

	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}
}
