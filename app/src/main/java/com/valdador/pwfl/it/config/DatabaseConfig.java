package com.valdador.pwfl.it.config;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.PostgreSQL95Dialect;
import org.hibernate.dialect.SQLServer2012Dialect;

/**
 * The database a test deployment runs on: its type, name, JDBC URL and credentials.
 */
@Getter
@Setter
public class DatabaseConfig {

	private DatabaseType type;
	private String name;
	private String url;
	private String user;
	private String password;

	/** A database kind with its JDBC driver and Hibernate dialect. */
	@Getter
	public enum DatabaseType {
		ORACLE("oracle.jdbc.OracleDriver", Oracle10gDialect.class),
		POSTGRES("org.postgresql.Driver", PostgreSQL95Dialect.class),
		SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", SQLServer2012Dialect.class);

		private final String driver;
		private final Class<? extends Dialect> dialect;

		DatabaseType(String driver, Class<? extends Dialect> dialect) {
			this.driver = driver;
			this.dialect = dialect;
		}
	}
}
