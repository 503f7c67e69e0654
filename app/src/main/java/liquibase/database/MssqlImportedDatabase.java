package liquibase.database;

import liquibase.database.core.MSSQLDatabase;

/**
 * The program's own Liquibase database type for MSSQL databases imported from another
 * installation; the upgrade changes treat it as MSSQL.
 */
public class MssqlImportedDatabase extends MSSQLDatabase {
}
