package com.valdador.pwfl.database;

/**
 * The kind of database the program runs on.
 */
public enum DatabaseType {
	PostgreSQL,
	MSSQL,
	Oracle
}
