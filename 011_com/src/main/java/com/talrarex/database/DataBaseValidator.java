/*
 * Rejects an empty SQL Server database whose collation is not among the MssqlSupportedCollation
 * constants. validateDatabase opens one connection from the shared data source and checks the
 * product name. It then asks databaseIsEmpty whether the current catalog has any tables, and only
 * then reads the collation. Other database products, and databases that already have tables, pass
 * without any check.
 */
package com.talrarex.database;

import com.talrarex.database.dbspecific.MssqlSupportedCollation;
import com.valdador.pwfl.database.DataSourceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.stream.Collectors;

import liquibase.exception.DatabaseException;

import org.apache.commons.lang3.EnumUtils;

public class DataBaseValidator {

    /**
     * Throws DatabaseException when the collation is not supported, and SQL errors from either
     * query propagate. The connection is closed on every exit, including the early return.
     */
    public void validateDatabase() throws Exception {
        try (Connection connection = DataSourceFactory.getDataSource().getConnection()) {
            // Exact, case-sensitive match on the driver's product name; any other product skips
            // the whole check.
            if (connection.getMetaData().getDatabaseProductName().equals("Microsoft SQL Server")) {
                String dataBaseName = connection.getCatalog();

                // A database that already has tables is not checked at all, whatever its
                // collation.
                if (databaseIsEmpty(connection, dataBaseName)) {
                    String sql = "SELECT convert(varchar(100),DATABASEPROPERTYEX(?,'collation'))" +
                            " AS Collation";
                    // Stays empty if the query returns no row, so the error message then shows a
                    // blank value.
                    String collation = "";
                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        statement.setString(1, dataBaseName);
                        try (ResultSet resultSet = statement.executeQuery()) {
                            if (resultSet.next()) {
                                collation = resultSet.getString("Collation");
                                // isValidEnum compares against the constant names case-sensitively
                                // and returns false for null, so a NULL collation falls through to
                                // the exception.
                                if (EnumUtils.isValidEnum(MssqlSupportedCollation.class, collation)) {
                                    return;
                                }
                            }
                        }
                    }

                    // Lists every constant through toString, so constants X and Y give "X, Y".
                    String supportedCollations = Arrays.stream(MssqlSupportedCollation.values()).map(Enum::toString).collect(
                            Collectors.joining(", "));
                    throw new DatabaseException("Unsupported database collation value " + collation
                            + ". Supported values: " + supportedCollations);
                }
            }
        }
    }

    /**
     * Counts distinct TABLE_NAME entries in INFORMATION_SCHEMA.COLUMNS for the given catalog, and
     * zero means empty. A COUNT query yields one row, so the else branch covers only a driver that
     * returns none.
     */
    private boolean databaseIsEmpty(Connection connection, String dataBaseName) throws SQLException {
        String sql = "SELECT COUNT(DISTINCT TABLE_NAME) as tables_count FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_CATALOG = ?;";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, dataBaseName);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return resultSet.getInt("tables_count") == 0;
                } else {
                    throw new SQLException(
                            "The result set checking whether the MSSQL database is empty has no current row.");
                }
            }
        }
    }
}
