/*
 * Inserts or updates one row of pm_systemparameter as a Liquibase custom change, driven by the
 * string attributes set through the setters. generateStatements first queries the table by
 * parameterKey over the live JDBC connection. If the row exists, it returns three updates for
 * removable, type and category, and leaves the stored value as it is. Otherwise it builds a single
 * insert. That insert's value comes from the SystemUpgrader configuration properties when they
 * contain the key, or from defaultValue otherwise, and is converted according to parameterType.
 * Category ids are looked up while the statements are generated, so the category row must already
 * exist by then.
 */
package com.valdador.pwfl.customChanges;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;
import com.valdador.pwfl.core.type.TypeException;
import com.valdador.pwfl.upgrade.SystemUpgrader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import liquibase.change.ColumnConfig;
import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SequenceNextValueFunction;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.InsertStatement;
import liquibase.statement.core.UpdateStatement;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System parameters management from changeLog. Install or upgrades parameter.
 */
public class SystemParamUpgradeChange implements CustomSqlChange {
	
	private static final Logger log = LoggerFactory.getLogger(SystemParamUpgradeChange.class);

	/**
	 * parameterType must name a ParameterType constant, and removable goes through
	 * Boolean.parseBoolean, so anything but a case-insensitive "true", null included, becomes
	 * false.
	 */
	private String parameterKey;
	private String parameterType;
	private String defaultValue;
	private String category;
	private String removable;

	@Override
	public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
		if (checkIfExists(database)) {
			log.debug("Parameter {} already exists in database", parameterKey);
			// The stored value is never rewritten for an existing key, even if defaultValue or the
			// configuration file changed.
			return new SqlStatement[] {updateRemovable(), updateType(), updateCategory(database)};
		}
		log.debug("Parameter {} does not exist in database", parameterKey);
		return createNew(database);
	}

	private SqlStatement updateRemovable() {
		// The catalog and schema names are empty. The key is escaped by doubling single quotes, so
		// O'Key becomes the literal 'O''Key'.
		UpdateStatement statement = new UpdateStatement("", "", "pm_systemparameter");
		statement.addNewColumnValue("removable", Boolean.parseBoolean(removable));
		statement.setWhereClause("parameterkey = '"+StringUtils.replace(parameterKey, "'", "''")+"'");
		return statement;
	}
	
	private SqlStatement updateType() {
		UpdateStatement statement = new UpdateStatement("", "", "pm_systemparameter");
		statement.addNewColumnValue("parametertype", parameterType);
		statement.setWhereClause("parameterkey = '"+StringUtils.replace(parameterKey, "'", "''")+"'");
		return statement;
	}

	private SqlStatement updateCategory(Database database) throws CustomChangeException {
		try {
			UpdateStatement statement = new UpdateStatement("", "", "pm_systemparameter");
			// A category key with no matching row yields null, so categoryid is set to null rather
			// than the update failing.
			statement.addNewColumnValue("categoryid", getCategoryId(database,category));
			statement.setWhereClause("parameterkey = '"+StringUtils.replace(parameterKey, "'", "''")+"'");
			return statement;
		} catch (Exception ex) {
			throw new CustomChangeException(ex);
		}
	}

	private SqlStatement[] createNew(Database database) throws CustomChangeException {
		InsertStatement statement = new InsertStatement("", "", "pm_systemparameter");
		
		// Outside SQL Server the id is taken from pm_systemparameter_seq. On SQL Server no id
		// column is supplied at all.
		if (!(database instanceof MSSQLDatabase)) {
			statement.addColumn(createSequence());
		}

		statement.addColumnValue("parameterkey", parameterKey);
		statement.addColumnValue("parametertype", parameterType);
		statement.addColumnValue("removable", Boolean.parseBoolean(removable));

		try {
			// Any failure while converting the value or reading the category is wrapped in
			// CustomChangeException, so the whole change fails instead of inserting a partial row.
			buildParameterValue(statement);
			Integer categoryId = getCategoryId(database, category);
			statement.addColumnValue("categoryid", categoryId);
		} catch (Exception ex) {
			throw new CustomChangeException(ex);
		}
		
		return new SqlStatement[] { statement };
	}

	/**
	 * Get parameter value and insert it into statement
	 * @param statement
	 * @throws Exception
	 */
	private void buildParameterValue(InsertStatement statement) throws Exception {
		try {
			// The configuration value wins when present. If converting it throws anything but
			// TypeException, the error is logged and defaultValue is used instead. For example, a
			// LONG parameter with "abc" in the file and default "10" is stored as 10. A
			// TypeException is rethrown at both levels with no fallback.
			if (propertyInShark(parameterKey)) {
				String sharkValue = getSharkValue(parameterKey);
				try {
					buildParameterValue(statement, sharkValue);
				} catch (TypeException e) {
					throw e;
				} catch (Exception e) {
					log.error("Value [{}] in configuration file isn't compatible with parameter [{}] of type [{}]. " + 
							"Saving parameter with default value [{}]", sharkValue, parameterKey, parameterType, defaultValue, e);
					buildParameterValue(statement, defaultValue);
				}
			} else {
				buildParameterValue(statement, defaultValue);
			}
		} catch (TypeException e) {
			throw e;
		} catch (Exception e) {
			// Reached when the default itself cannot be converted, or when the fallback after a
			// bad configuration value fails too; the exception is rethrown after logging.
			log.error("Cannot save default value [{}] of parameter [{}] with type [{}].", defaultValue, parameterKey, parameterType);
			throw e;
		}
	}

	/**
	 * Insert value into statement according to its {@link ParameterType}. Handle errors
	 * related with type.
	 * @param statement
	 * @throws ParseException
	 * @throws Exception
	 */
	private void buildParameterValue(InsertStatement statement, String value) throws ParseException, Exception {
		// A null or empty value adds no value column, so the row is inserted with every value
		// column omitted. A parameterType that is not a ParameterType name makes valueOf throw
		// IllegalArgumentException.
		if (StringUtils.isNotEmpty(value)) {
			ParameterType type = ParameterType.valueOf(parameterType);
			switch (type) {
			case DATE:
				// SimpleDateFormat is lenient by default and parse reads only the leading text it
				// can match, so some malformed dates are still accepted.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				statement.addColumnValue("valuedate", format.parse(value));
				break;
			case DOUBLE:
				statement.addColumnValue("valueDouble", Double.parseDouble(value));
				break;
			case TEXT:
				statement.addColumnValue("valuestring", value);
				break;
			case COMBOBOX:
				statement.addColumnValue("valuestring", value);
				break;
			case BOOLEAN:
				statement.addColumnValue("valuebool", Boolean.parseBoolean(value));
				break;
			case LONG:
				statement.addColumnValue("valuelong", Long.parseLong(value));
				break;
			// Passwords are stored only in encrypted form, in the same valuestring column used by
			// TEXT and COMBOBOX.
			case PASSWORD:
				String encryptedPassword = encryptText(value);
				statement.addColumnValue("valuestring", encryptedPassword);
				break;
			default:
				// Reached only for ParameterType constants not handled by the cases above.
				throw new TypeException("Unknown type [" + parameterType + "] of parameter ["+parameterKey+"]");
			}
		}
	}

	private Properties getConf() {
		// The properties are fetched again on each call; nothing is cached in this class.
		return SystemUpgrader.getSharkConf();
	}

	/**
	 * Get parameter from shark.conf
	 * @param key
	 * @return
	 */
	private String getSharkValue(String key) {
		Properties properties = getConf();
		if (propertyInShark(key)) {
			log.debug("Parameter {} exists in configuration file: {}", key, defaultValue);
			return properties.getProperty(key);
		} else {
			log.debug("Parameter {} doesn't exist in configuration file", key);
			return null;
		}
	}

	/**
	 * Check if parameter exists in shark.conf
	 * @param key
	 * @return
	 */
	private boolean propertyInShark(String key) {
		Properties properties = getConf();
		// containsKey sees only entries set directly on this Properties object, not its defaults,
		// whereas getProperty would also consult defaults.
		if (properties.containsKey(key)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encrypt parameter
	 * @param value
	 * @return
	 */
	private String encryptText(String value) {
		try {
			// Every exception from the cipher is logged and rethrown as EncryptingException, which
			// the insert path wraps as a change failure.
			return TextCipher.encrypt(value);
		} catch (Exception e) {
			log.error("Cannot encrypt value", e);
			throw new EncryptingException(e);
		}
	}

	/**
	 * Get id of category from database, or null if it doesn't exist
	 * @param database
	 * @param category
	 * @return
	 * @throws DatabaseException
	 * @throws SQLException
	 */
	private static Integer getCategoryId(Database database, String category) throws DatabaseException, SQLException {
		// The cast assumes a JDBC connection. The query runs immediately rather than as part of
		// the returned statements. If several rows share the key, the first row returned wins, and
		// getInt gives 0 for a NULL id.
		JdbcConnection conn = (JdbcConnection) database.getConnection();
		try (PreparedStatement statement = conn.prepareStatement("SELECT id FROM pm_systemparametercategory WHERE categorykey = ?")) {
			statement.setString(1, category);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					return resultSet.getInt("id");
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Create id column taking next value of sequence
	 * @return
	 */
	private ColumnConfig createSequence() {
		// The id comes from the sequence's next value at insert time rather than from a literal.
		ColumnConfig config = new ColumnConfig();
		config.setName("id");
		config.setValueSequenceNext(new SequenceNextValueFunction("pm_systemparameter_seq"));
		return config;
	}

	private boolean checkIfExists(Database database) throws CustomChangeException {
		try {
			JdbcConnection conn = (JdbcConnection) database.getConnection();
			// Existence depends only on the key: type, category or value differences do not
			// matter. Any SQL or cast failure becomes CustomChangeException.
			try (PreparedStatement statement = conn.prepareStatement("SELECT id FROM pm_systemparameter WHERE parameterkey = ?")) {
				statement.setString(1, parameterKey);
				try (ResultSet resultSet = statement.executeQuery()) {
					if (resultSet.next()) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception ex) {
			throw new CustomChangeException(ex);
		}
	}

	@Override
	public String getConfirmationMessage() {
		// No confirmation message is supplied.
		return null;
	}

	@Override
	public void setUp() throws SetupException {}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {}

	@Override
	public ValidationErrors validate(Database database) {
		// No validation is done, so a missing key or type only surfaces while the statements are
		// generated.
		return null;
	}

	public String getParameterKey() {
		return parameterKey;
	}

	public void setParameterKey(String parameterKey) {
		this.parameterKey = parameterKey;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemovable() {
		return removable;
	}

	public void setRemovable(String removable) {
		this.removable = removable;
	}
}
