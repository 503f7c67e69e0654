/*
 * Builds one Liquibase update per system parameter that marks it hidden in pm_systemparameter. It
 * skips a fixed set of mail-handler, system-type, captcha and holiday parameters. Liquibase calls
 * setUp before generateStatements, and setUp fills the shared static exclusion list that the
 * stream filter reads. Each remaining parameter's key is turned into its own update by
 * createStatement. Only rows whose removable flag is false are touched, and the literal form of
 * the flags depends on the database type.
 */
package com.valdador.pwfl.customChanges;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.database.MssqlImportedDatabase;
import liquibase.database.core.MSSQLDatabase;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.UpdateStatement;

public class HideParametersUpgradeChange implements CustomSqlChange {

	/**
	 * Static and shared by all instances. Until setUp replaces it the list is empty, so a
	 * generateStatements call made before setUp would update every defined parameter.
	 */
	private static List<DefinedSystemParameter> parametersToIgnore = new LinkedList<DefinedSystemParameter>();

	@Override
	public void setUp() throws SetupException {
		// Arrays.asList gives a fixed-size list, and contains does a linear scan by enum equality
		// over these entries.
		parametersToIgnore = Arrays.asList(DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_EMAIL,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPAUTH,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPMAILSERVER,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPPORTNO,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SMTPUSER,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USERPASSWORD,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USER,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESSL,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_USESTARTTLS,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_MAILSERVER,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_SOURCEADDRESS,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_TIMEOUT,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_DEBUG,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_BUFFERED_ENABLED,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_BUFFERED_MAXATTEMPTS,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_BUFFERED_PERIOD,
				DefinedSystemParameter.DEFAULTMAILMESSAGEHANDLER_BUFFERED_TRYAFTER, DefinedSystemParameter.SYSTEM_TYPE,
				DefinedSystemParameter.CAPTCHA_LOGIN_ATTEMPTS, DefinedSystemParameter.CUSTOM_HOLIDAYS);
	}

	@Override
	public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
		return Stream.of(DefinedSystemParameter.values())
				.filter(parameter -> !parametersToIgnore.contains(parameter))
				.map(DefinedSystemParameter::getKey)
				.map(key -> createStatement(database, key))
				.toArray(UpdateStatement[]::new);
	}
	
	/**
	 * For key "X" on a database outside the three listed types, the result amounts to UPDATE
	 * pm_systemparameter SET hidden = true WHERE parameterkey = 'X' AND removable = false.
	 */
	private UpdateStatement createStatement(Database database, String parameterKey) {
		UpdateStatement statement = new UpdateStatement("", "", "pm_systemparameter");
		// MSSQL, imported MSSQL and Oracle get numeric 1 and 0 for both flag columns; every other
		// database gets boolean true and false.
		if (database instanceof MSSQLDatabase || database instanceof MssqlImportedDatabase 
				|| database instanceof OracleDatabase) {
			statement.addNewColumnValue("hidden", 1);
			statement.setWhereClause("parameterkey = '" + parameterKey + "' AND removable = 0");
		} else {
			statement.addNewColumnValue("hidden", true);
			statement.setWhereClause("parameterkey = '" + parameterKey + "' AND removable = false");
		}
		return statement;
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {

	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}

	@Override
	public String getConfirmationMessage() {
		return null;
	}
}
