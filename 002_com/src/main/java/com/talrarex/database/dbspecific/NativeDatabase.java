/*
 * Chooses the vendor-specific NativeSql implementation once, when the class is initialized, and
 * provides helpers shared by native-query code. The static block loads the class in this package
 * named after the Hibernate vendor, then reads the Shark object id and version column names,
 * defaulting to oid and version. Any failure is logged and rethrown as an Error carrying
 * ERROR_MSG. getQueryString turns Java values into SQL literals. getDatabaseName uses the active
 * client's name and falls back to parsing the connection URL.
 */
package com.talrarex.database.dbspecific;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.tenancy.support.ActiveClient;

import java.sql.Connection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public abstract class NativeDatabase {
	public static Logger log = Logger.getLogger(NativeDatabase.class);

	/**
	 * Built during class initialization, before the static block runs, and names the vendor whose
	 * implementation could not be loaded.
	 */
	private static final String ERROR_MSG = "Prawdopodobnie nie ma "
			+ "odpowiedniej klasy generującej natywne zapytania do bazy danych: "
			+ HibernateUtil.getDatabaseVendor().toString();
	private static final NativeSql NATIVE_IMPLEMENTATION;
	private static final String SHARK_OBJECT_ID_COLUMN_NAME;
	private static final String SHARK_OBJECT_VERSION_COLUMN_NAME;

	static {
		try {
			// Vendor MicrosoftSQLServer resolves to
			// com.talrarex.database.dbspecific.MicrosoftSQLServer. Instantiating it runs that
			// class's static setup, and it needs a public no-argument constructor.
			Class<?> nativeClass = Class
					.forName(NativeDatabase.class.getPackage().getName()
							+ '.'
							+ HibernateUtil.getDatabaseVendor()
									.toString());
			// The cast fails if the loaded class does not implement NativeSql, and that failure is
			// caught below.
			NATIVE_IMPLEMENTATION = NativeSql.class.cast(nativeClass
					.newInstance());
			SHARK_OBJECT_ID_COLUMN_NAME = Shark
					.getInstance()
					.getProperties()
					.getProperty("DatabaseManager.ObjectIdColumnName",
							"oid");
			SHARK_OBJECT_VERSION_COLUMN_NAME = Shark
					.getInstance()
					.getProperties()
					.getProperty("DatabaseManager.VersionColumnName",
							"version");
		} catch (Throwable t) {
			log.error(t.getMessage(), t);
			// An Error thrown from a static initializer propagates unwrapped, and later uses of
			// this class then fail with NoClassDefFoundError.
			throw new Error(ERROR_MSG, t);
		}
	}

	public static NativeSql getImplementation() {
		return NATIVE_IMPLEMENTATION;
	}

	public static String getQueryString(Object theObject) {
		// Strings become quoted literals with quotes doubled, so it's becomes 'it''s'. Dates go
		// through the implementation and Booleans through the Hibernate dialect. Anything else
		// uses String.valueOf, so null becomes the SQL keyword null.
		if (theObject instanceof String) {
			return '\'' + theObject.toString().replace("'", "''") + '\'';
		} else if (theObject instanceof Date) {
			return NATIVE_IMPLEMENTATION.getTimestampQueryPart((Date) theObject);
		} else if (theObject instanceof Boolean) {
			return HibernateUtil.getDialect().toBooleanValueString(
					(Boolean) theObject);
		} else {
			return String.valueOf(theObject);
		}
	}

	public static String getSharkObjectIdColumnName() {
		return SHARK_OBJECT_ID_COLUMN_NAME;
	}

	public static String getSharkObjectVersionColumnName() {
		return SHARK_OBJECT_VERSION_COLUMN_NAME;
	}

	public static String getDatabaseName() {
		String databaseName = ActiveClient.get().getName();
		// The connection is opened only when the tenant has no name, and it is closed in finally
		// before the URL is parsed.
		if (StringUtils.isBlank(databaseName)) {
			String connectionUrl = null;
			Connection connection = DBUtils.connectToDB();
			try {
				connectionUrl = connection.getMetaData().getURL();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			} finally {
				DBUtils.closeConnection(connection);
			}
			databaseName = NATIVE_IMPLEMENTATION
					.getDatabaseName(connectionUrl);
			// Fails when neither the tenant name nor the URL gives a name.
			if (StringUtils.isBlank(databaseName)) {
				throw new IllegalStateException(
						"Could not read database name from connection URL ["
								+ connectionUrl
								+ "] and property [DatabaseManager.DB.DatabaseName] in configuration file is missing");
			}
		}
		return databaseName;
	}
}
