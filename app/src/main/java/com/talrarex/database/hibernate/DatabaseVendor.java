package com.talrarex.database.hibernate;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.Oracle8iDialect;
import org.hibernate.dialect.PostgreSQL81Dialect;
import org.hibernate.dialect.SQLServer2005Dialect;
import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.dialect.SQLServerDialect;

/**
 * The database the program runs on, told by its Hibernate dialect. The name of each constant is
 * also the simple name of its native SQL class in com.talrarex.database.dbspecific.
 */
public enum DatabaseVendor {
	PostgreSQL,
	MicrosoftSQLServer,
	MicrosoftSQLServer2005,
	MicrosoftSQLServer2008,
	Oracle10g;

	public static DatabaseVendor getInstance(Dialect dialect) {
		if (dialect instanceof PostgreSQL81Dialect) {
			return PostgreSQL;
		} else if (dialect instanceof SQLServer2008Dialect) {
			return MicrosoftSQLServer2008;
		} else if (dialect instanceof SQLServer2005Dialect) {
			return MicrosoftSQLServer2005;
		} else if (dialect instanceof SQLServerDialect) {
			return MicrosoftSQLServer;
		} else if (dialect instanceof Oracle8iDialect) {
			return Oracle10g;
		}
		throw new IllegalArgumentException("Unsupported database dialect [" + dialect + "]");
	}
}
