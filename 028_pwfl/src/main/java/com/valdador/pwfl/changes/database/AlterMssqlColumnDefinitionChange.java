/*
 * Liquibase custom change that, on an MSSQL database only, copies one column's type onto another
 * column. generateStatements reads the source column's row from INFORMATION_SCHEMA.COLUMNS through
 * getColumnDefinition, and resolveColumnDefinition turns that row into a type string. The result
 * becomes a single modify-data-type statement for tableName.columnName. On any other database an
 * empty statement array is returned and nothing runs. The nullable field, defaulted by setUp,
 * decides whether NOT NULL is appended.
 */
package com.valdador.pwfl.changes.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.ModifyDataTypeStatement;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Alters a MSSQL column definition based on other column definition
 */
@Getter
@Setter
@ToString
@Slf4j
public class AlterMssqlColumnDefinitionChange implements CustomSqlChange {
    /**
     * Filters by table and column name only, not by schema, so when several schemas hold the table
     * the first returned row is used.
     */
    private static final String GET_COLUMN_TYPE_MSSQL_QUERY = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";

    private String tableName;
    private String columnName;
    private String sourceTableName;
    private String sourceColumnName;
    private String nullable;

    public void setUp() {
        // These checks run only when the JVM has assertions enabled; otherwise blank names pass
        // through unchecked.
        assert StringUtils.isNotBlank(tableName);
        assert StringUtils.isNotBlank(columnName);
        assert StringUtils.isNotBlank(sourceTableName);
        assert StringUtils.isNotBlank(sourceColumnName);
        // A blank or missing nullable becomes "true", so the column stays nullable unless "false"
        // is given explicitly.
        nullable = StringUtils.defaultIfBlank(nullable, Boolean.TRUE.toString());
    }

    @SneakyThrows
    public SqlStatement[] generateStatements(Database database) {
        if (isMssql(database)) {
            String columnType = getColumnDefinition(database, sourceTableName, sourceColumnName);
            // Empty catalog and schema strings are passed, so the statement names the target table
            // by name alone.
            var renameColumnStatement = new ModifyDataTypeStatement("", "", tableName, columnName, columnType);
            return new ModifyDataTypeStatement[] { renameColumnStatement };
        } else {
            log.debug("Database is not type of MSSQL. Ignoring change " + this.getClass().getName() + ": "
                    + this.toString());
            return new ModifyDataTypeStatement[] {};
        }
    }

    private Boolean isMssql(Database database) {
        return database instanceof MSSQLDatabase;
    }

    private String getColumnDefinition(Database database, String tableName, String columnName)
            throws DatabaseException, SQLException {
        JdbcConnection conn = (JdbcConnection) database.getConnection();
        try (PreparedStatement statement = conn.prepareStatement(GET_COLUMN_TYPE_MSSQL_QUERY)) {
            statement.setString(1, tableName);
            statement.setString(2, columnName);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return resolveColumnDefinition(resultSet);
                } else {
                    // A missing source column aborts the change with IllegalArgumentException
                    // instead of producing a statement.
                    throw new IllegalArgumentException("Table " + tableName + " with column " + columnName + " does not exist");
                }
            }
        }
    }

    private String resolveColumnDefinition(ResultSet resultSet) throws SQLException {
        String rawDataType = resultSet.getString("DATA_TYPE");
        String columnDefinition = rawDataType;
        // For example, precision 10 and scale 2 yield "numeric(10,2)".
        if (rawDataType.equals("numeric") || rawDataType.equals("decimal")) {
            columnDefinition = columnDefinition + String.format("(%d,%d)", resultSet.getInt("NUMERIC_PRECISION"),
                    resultSet.getInt("NUMERIC_SCALE"));
        } else if (rawDataType.equals("varchar")) {
            int maxLength = resultSet.getInt("CHARACTER_MAXIMUM_LENGTH");
            // MSSQL reports varchar(max) as length -1, while a length of 255 yields
            // "varchar(255)". Types other than numeric, decimal and varchar, such as nvarchar, get
            // no size suffix.
            columnDefinition = columnDefinition + (maxLength == -1 ? "(max)" : String.format("(%d)", maxLength));
        }

        // Any value other than "true" (ignoring case) counts as false and appends NOT NULL. This
        // includes null when setUp has not run.
        Boolean isNullable = Boolean.valueOf(nullable);
        if (!isNullable) {
            columnDefinition = columnDefinition + " NOT NULL";
        }
        return columnDefinition;
    }

    @Override
    public String getConfirmationMessage() {
        return null;
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }
}
