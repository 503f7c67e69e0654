package com.valdador.pwfl.util;

import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.util.exception.ServiceException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Each method takes a connection from the DataSource and closes it in finally.
 */
public class JdbcUtils {

	private static Logger log = Logger.getLogger(JdbcUtils.class);


	/**
	 * Sprawdza czy w podanej kolumnie tablicy wystepuje podany typ
	 * 
	 * @param tableName
	 *            nazwa sprawdzanej tablicy
	 * @param columnName
	 *            nazwa sprawdzanej kolumny
	 * @param type
	 *            typ kolumny sprawdzany <b>"java.sql"</b>
	 * @param ds
	 *            pool połączeń
	 * @return <b>true</b> jezeli istneije jezeli nie <b>false</b>
	 */
	public static boolean isColumnType(String tableName, String columnName, int type, DataSource ds) {

		// pobranie połączenia
		Connection con = DataSourceUtils.getConnection(ds);
		ResultSet resultSet = null;
		Statement statement = null;

		try {
			statement = con.createStatement();
			// The full select runs only to read column metadata. Its rows are never read.
			resultSet = statement.executeQuery("select * from " + tableName);
			ResultSetMetaData rsmd = resultSet.getMetaData();
			// JDBC column indexes start at 1.
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// The first column whose name matches, ignoring case, decides the result.
				if (columnName.equalsIgnoreCase(rsmd.getColumnName(i))) {
					int colType = rsmd.getColumnType(i);
					log.info("colName: " + columnName);
					log.info("colType: " + colType);
					// type is a java.sql.Types code.
					if (colType == type) {
						return true;
					} else {
						return false;
					}
				}

			}
			// false covers both an absent column and a column of another type.
			return false;
		} catch (SQLException e) {
			log.error("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName);
			throw new ServiceException("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName, e);
		} finally {
			// A close failure throws from finally, which replaces the result or any earlier
			// exception.
			try {
				// zamkniecie statementu i resultsetu
				if (statement != null) {
					statement.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}

				// zamkniecie polaczenia
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("Błąd podczas zamykania połączenia", e);
			}
		}

	}
	
	/**
	 * Sprawdza czy w podanej tablicy istnieje kolumna
	 * 
	 * @param tableName
	 *            nazwa tablicy
	 * @param columnName
	 *            nazwa kolumny
	 * @param ds
	 *            pool połączeń
	 * @return <b>true</b> jeżeli kolumna istnieje
	 */
	public static boolean doesColumnExists(String tableName, String columnName, DataSource ds) {
		log.info("Sprawdzanie czy w tabeli " + tableName + " istenije kolumna " + columnName);
		// The SQL text comes from NativeSqlUtils. Any returned row means the column exists.
		String query = NativeSqlUtils.doesColumnExistQuery(tableName, columnName);
		log.info("zapytanie: " + query);
		Connection con = DataSourceUtils.getConnection(ds);
		ResultSet resultSet = null;
		Statement statement = null;

		try {
			statement = con.createStatement();
			resultSet = statement.executeQuery(query);
			return resultSet.next();

		} catch (SQLException e) {
			log.error("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName);
			throw new ServiceException("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName, e);
		} finally {
			try {
				// zamkniecie statementu i resultsetu
				if (statement != null) {
					statement.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}

				// zamkniecie polaczenia
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("Błąd podczas zamykania połączenia", e);
			}
		}

	}

	/**
	 * Sprawdza czy tablica istnieje
	 * 
	 * @param tableName
	 *            nazwa tablicy
	 * @param ds
	 *            pool połąceń
	 * @return wartość bool<br>
	 *         <b>true</b> jeżeli tabela istnieje<br>
	 *         <b>false</b> jeżeli nie istnieje
	 */
	public static boolean doesTableExist(String tableName, DataSource ds) {
		Connection con = DataSourceUtils.getConnection(ds);
		ResultSet resultSet = null;
		Statement statement = null;

		try {
			// getDbType takes and closes its own connection while con is still open.
			String dbType = getDbType(ds);
			
			DatabaseMetaData md = con.getMetaData();
			// DB2 and Oracle report unquoted names in upper case, so "pm_reports" is searched as
			// "PM_REPORTS".
			if (StringUtils.containsIgnoreCase(dbType, "db2") || StringUtils.containsIgnoreCase(dbType, "oracle")) {
				tableName = tableName.toUpperCase();
			}
			// Null catalog and schema search all schemas. tableName is a pattern, so "_" and "%"
			// match any characters.
			resultSet = md.getTables(null, null, tableName, null);
			if (resultSet.next()) {
				// Table exists
				return true;
			} else {
				// Table does not exist
				return false;
			}

		} catch (SQLException e) {
			log.error("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName);
			throw new ServiceException("Błąd podczas sprawdzania czy kolumna istnieje. Tabela: " + tableName, e);
		} finally {
			try {
				// zamkniecie statementu i resultsetu
				if (statement != null) {
					statement.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}

				// zamkniecie polaczenia
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("Błąd podczas zamykania połączenia", e);
			}
		}
	}

	/**
	 * @param ds
	 *            pool połączeń
	 * @return typ bazy danych (zgodnie z JDBC DatabaseProductName)
	 */
	public static String getDbType(DataSource ds) {
		Connection con = DataSourceUtils.getConnection(ds);
		try {
			DatabaseMetaData dmd = con.getMetaData();
			log.info("DBProductName: " + dmd.getDatabaseProductName());
			log.info("DBProductVersion: " + dmd.getDatabaseProductVersion());
			// The product name, such as one containing "Oracle" or "DB2", is what doesTableExist
			// tests.
			return dmd.getDatabaseProductName();
		} catch (SQLException e) {
			throw new ServiceException("Błąd podczas sprawdzania typu bazy danych", e);
		} finally {
			try {
				// zamkniecie polaczenia
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				throw new ServiceException("Błąd podczas zamykania połączenia", e);
			}
		}
	}

}
