/*
 * Moves running Shark workflow process instances from older versions of an XPDL package to a
 * target version. Definition names have the form pkgId#version#processDefId. The older methods
 * rename instances by definition name with plain JDBC updates on the processes, assignmentstable
 * and activities tables. updateProcessesToVersion and updateAllProcessesToVersion split instance
 * ids into groups of ten and check each instance in a Shark transaction nested in a Hibernate
 * transaction. Each instance either gets initial values for variables the target adds and is
 * repointed, or is reported by id with error codes. A few package helpers close version ranges,
 * load packages and time a test query.
 */
package com.talrarex.system.scheduler.tasks.internal;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talrarex.database.DBManagement;
import com.talrarex.database.ProcessTypesTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.dashboard.internal.UserSystemDashboardCache;
import com.valdador.pwfl.indexer.client.config.ElasticConfig;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.ComponentFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.indexer.ActivityIndexingWrapper;
import com.valdador.pwfl.workflow.indexer.ElasticIndexingPriority;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;
import com.valdador.pwfl.workflow.xpdl.UpdateForToVer;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;
import com.valdador.pwfl.xpdl.table.Column;
import com.valdador.pwfl.xpdl.table.Table;
import com.valdador.pwfl.xpdl.table.XpdlTableService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Every member is static and the class keeps no state besides the logger, so each call reads the
 * Shark engine, Spring beans or the database when it runs.
 */
public class PackageTasks {

	/**
	 * Public and not final; every method logs trace on entry and exit, info per statement and
	 * error for each exception it swallows.
	 */
	public static Logger sysTaskLog = Logger.getLogger(PackageTasks.class);

	/**
	 * Moves every instance of one definition from exactly version iForVersion to iToVersion, for
	 * example pkg "P", def "D", 2 to 5 renames "P#2#D" to "P#5#D". If the target definition's
	 * object id is not found, nothing is updated and only an info line is logged. All exceptions
	 * are caught and logged, so callers get no failure signal, and the connection is closed in
	 * finally on every path.
	 */
	public static void updateAllDefProcessesForToVersion(String sPkgId, String sProcessDefId,
			int iForVersion, int iToVersion) {

		sysTaskLog.trace("updateAllDefProcessesForToVersion");

		Connection con = null;

		try {
			String sNewProcDefName = sPkgId + "#" + iToVersion + "#" + sProcessDefId;
			// The empty string stands for "not found"; the check below treats both empty and null
			// (a NULL column from getString) as missing.
			String sProcessDefinition = "";

			con = DBManagement.ConnectToDB();

			// Pobranie id procesu do jakiego nastepuje aktualizacja instancji
			// procesow
			String sQuerry = "select " + NativeDatabase.getSharkObjectIdColumnName()
					+ " from processdefinitions " + "where name = ?";

			// If the connection is already closed the lookup is skipped, sProcessDefinition stays
			// empty and the method falls through to the "is null" log.
			if (!con.isClosed()) {
				ResultSet rs = null;
				PreparedStatement st = null;

				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);

				rs = st.executeQuery();

				// Only the first row is used; with no ORDER BY, duplicates of the name give
				// whichever row the database returns first.
				while (rs.next()) {
					sProcessDefinition = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
					break;
				}

				rs.close();
				st.close();
			}

			// Jesli znaleziono id procesu dla ktorego nalezy zmodyfikowac
			// instancje procesow
			if (null != sProcessDefinition &&
					sProcessDefinition.compareToIgnoreCase("") != 0) {
				// The source name uses the single version iForVersion, so instances on other old
				// versions are left where they are.
				String sOldProcDefName = sPkgId + "#" + iForVersion + "#" + sProcessDefId;

				// Procesy
				sQuerry = "update processes set pdefname = ?" + " , " +
						"processdefinition = '" + sProcessDefinition + "'" + " " +
						"where pdefname = ?";

				// The processes table is the only one of the three that also gets the definition
				// object id; the other two tables carry just the name.
				if (!con.isClosed()) {
					PreparedStatement st = null;

					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);

					sysTaskLog.info("Start querry");
					sysTaskLog.info("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.info("Querry completed");

					st.close();
					sysTaskLog.info("End Querry");

				}

				// Przypisanie do zadanie do uzytkownika
				sQuerry = "update assignmentstable set activityprocessdefname = ?" + " " +
						"where activityprocessdefname = ?";

				// Assignments are matched on the old definition name, so they must be renamed with
				// the same old and new names as the processes.
				if (!con.isClosed()) {
					PreparedStatement st = null;

					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);

					sysTaskLog.info("Start querry");
					sysTaskLog.info("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.info("Querry completed");

					st.close();
					sysTaskLog.info("End Querry");

				}

				// Aktywnosci
				sQuerry = "update activities set pdefname = ?" + " " +
						"where pdefname = ?";

				// No transaction is opened here, so an exception in this or an earlier update
				// skips the remaining statements and is only logged.
				if (!con.isClosed()) {
					PreparedStatement st = null;

					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);

					sysTaskLog.info("Start querry");
					sysTaskLog.info("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.info("Querry completed");

					st.close();
					sysTaskLog.info("End Querry");
				}
			}
			else {
				sysTaskLog.info("ProcessDefinition for processDef:" + sNewProcDefName + " is null");
			}
		}
		catch (Exception e) {
			// Swallowed on purpose; the finally block below still releases the connection.
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		finally {
			DBManagement.CloseConnection(con);
		}

		sysTaskLog.trace("updateAllDefProcessesForToVersion finished");

	}

	/**
	 * Same renaming as the single-version method, but over a half-open version range ending at the
	 * target. The target lookup runs once, and all three updates are then repeated for each older
	 * version on the same connection.
	 */
	public static void updateAllDefProcessesFromToVersion(String sPkgId, String sProcessDefId,
			int iFromVersion, int iToVersion) {

		sysTaskLog.trace("updateAllDefProcessesFromToVersion");

		Connection con = null;

		try {
			String sNewProcDefName = sPkgId + "#" + iToVersion + "#" + sProcessDefId;
			String sProcessDefinition = "";

			con = DBManagement.ConnectToDB();

			// Pobranie id procesu do jakiego nastepuje aktualizacja instancji
			// procesow
			String sQuerry = "select " + NativeDatabase.getSharkObjectIdColumnName()
					+ " from processdefinitions " + "where name = ?";

			// Same target id lookup as in the single-version method; an empty result skips the
			// whole loop.
			if (!con.isClosed()) {
				ResultSet rs = null;
				PreparedStatement st = null;

				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);

				rs = st.executeQuery();

				while (rs.next()) {
					sProcessDefinition = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
					break;
				}

				rs.close();
				st.close();
			}

			// Jesli znaleziono id procesu dla ktorego nalezy zmodyfikowac
			// instancje procesow
			if (null != sProcessDefinition &&
					sProcessDefinition.compareToIgnoreCase("") != 0) {

				// Upper bound is exclusive, for example from 2 to 5 renames "P#2#D", "P#3#D" and
				// "P#4#D" to "P#5#D"; when iFromVersion is at least iToVersion no statement runs.
				for (int i = iFromVersion; i < iToVersion; i++) {
					String sOldProcDefName = sPkgId + "#" + i + "#" + sProcessDefId;

					// Procesy
					sQuerry = "update processes set pdefname = ?" + " , " +
							"processdefinition = '" + sProcessDefinition + "'" + " " +
							"where pdefname = ?";

					if (!con.isClosed()) {
						PreparedStatement st = null;

						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);

						sysTaskLog.info("Start querry");
						sysTaskLog.info("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.info("Querry completed");

						st.close();
						sysTaskLog.info("End Querry");
					}

					// Przypisanie do zadanie do uzytkownika
					sQuerry = "update assignmentstable set activityprocessdefname = ?" + " " +
							"where activityprocessdefname = ?";

					if (!con.isClosed()) {
						PreparedStatement st = null;

						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);

						sysTaskLog.info("Start querry");
						sysTaskLog.info("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.info("Querry completed");

						st.close();
						sysTaskLog.info("End Querry");
					}

					// Aktywnosci
					sQuerry = "update activities set pdefname = ?" + " " +
							"where pdefname = ?";

					if (!con.isClosed()) {
						PreparedStatement st = null;

						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);

						sysTaskLog.info("Start querry");
						sysTaskLog.info("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.info("Querry completed");

						st.close();
						sysTaskLog.info("End Querry");

					}
				}
			}
			else {
				sysTaskLog.info("ProcessDefinition for processDef:" + sNewProcDefName + " is null");
			}
		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		finally {
			DBManagement.CloseConnection(con);
		}

		sysTaskLog.trace("updateAllDefProcessesFromToVersion finished");
	}

	/**
	 * Takes the target as the package's current version from Shark's PackageAdministration, then
	 * delegates to the range method.
	 */
	public static void updateAllDefProcessesFromVersion(String sPkgId, String sProcessDefId,
			int iFromVersion) {

		sysTaskLog.trace("updateAllDefProcessesFromVersion");
		try {
			PackageAdministration pa = Shark.getInstance().getAdminInterface()
					.getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			// A version string that is not a whole number throws NumberFormatException here, which
			// the catch below logs before any update.
			int iCurrentVersion = new Integer(sPkgVersion);

			updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId, iFromVersion, iCurrentVersion);
		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}

		sysTaskLog.trace("updateAllDefProcessesFromVersion finished");
	}

	/**
	 * Applies the from-current-version migration to every process type name returned by
	 * GetAllProcessTypes, using each name as the process definition id. Each type's call opens its
	 * own connection, and its errors are swallowed inside, so one failing type does not stop the
	 * others.
	 */
	public static void updateAllProcessesFromVersion(String sPkgId, int iFromVersion) {

		sysTaskLog.trace("updateAllProcessesFromVersion");
		try {
			String sProcessDefId = "";

			PackageAdministration pa = Shark.getInstance().getAdminInterface()
					.getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);

			DBManagement dbm = new DBManagement();

			int iCurrentVersion = new Integer(sPkgVersion);

			ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();

			for (int i = 0; i < alAllProcessDefIds.size(); i++) {

				// The list is raw; an element of another class throws ClassCastException, which
				// ends the loop and is logged by the catch below.
				ProcessTypesTable processType = (ProcessTypesTable) alAllProcessDefIds.get(i);

				sProcessDefId = processType.getSProcessTypeName();

				updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId, iFromVersion,
						iCurrentVersion);
			}
		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}

		sysTaskLog.trace("updateAllProcessesFromVersion finished");
	}

	/**
	 * Same loop over all process types as the previous method, but with a caller-given target
	 * version and no Shark lookup.
	 */
	public static void updateAllProcessesFromToVersion(String sPkgId, int iFromVersion,
			int iToVersion) {

		sysTaskLog.trace("updateAllProcessesFromToVersion");
		try {
			String sProcessDefId = "";

			DBManagement dbm = new DBManagement();

			ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();

			for (int i = 0; i < alAllProcessDefIds.size(); i++) {

				ProcessTypesTable processType = (ProcessTypesTable) alAllProcessDefIds.get(i);

				sProcessDefId = processType.getSProcessTypeName();

				updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId, iFromVersion, iToVersion);
			}
		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}

		sysTaskLog.trace("updateAllProcessesFromToVersion finished");
	}

	/**
	 * Returns false for every old type "INTEGER", whatever the new type is, and for "STRING" to
	 * "FLOAT". Every other pair passes, including null types, since Objects.equals handles null.
	 */
	private static boolean isChangedTypeAllowed(String oldType, String newType) {
		if (Objects.equals(oldType, "INTEGER")) {
			return false;
		}
		if (Objects.equals(oldType, "STRING") && Objects.equals(newType, "FLOAT")) {
			return false;
		}
		return true;
	}

	/**
	 * Checks only the declared data fields of the two definitions, not other variables. A null old
	 * type from UpdateForToVer.containsByType counts as no conflict. The first disallowed change
	 * logs an error and returns false without checking the rest.
	 */
	private static boolean areVariableTypesCorrect(WorkflowProcess baseProcess,
			WorkflowProcess newProcess, String processId) {
		List<DataField> baseVariables = baseProcess.getDataFields().toElements();
		List<DataField> newVariables = newProcess.getDataFields().toElements();

		for (DataField newVariable : newVariables) {
			String oldType = UpdateForToVer.containsByType(baseVariables, newVariable);
			String newType = newVariable.getDataType().getDataTypes().getBasicType().getType();

			if (oldType != null && !isChangedTypeAllowed(oldType, newType)) {

				sysTaskLog.error(String.format("Proces [%s] nie może zostać podniesiony do żądanej wersji, ponieważ zmienna %s ma zmieniony typ z: %s na: %s",
						processId, newVariable.getId(), oldType, newType));
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes a map from process definition id to instance ids and migrates each definition's
	 * instances to toVersion. Failure maps are merged with putAll, so an id listed under two
	 * definitions keeps the later entry. An exception from a group transaction leaves this method,
	 * skipping the remaining definitions and the dashboard cache invalidation.
	 */
	public static Map<String, List<String>> updateProcessesToVersion(
			Map<String, List<String>> processesMap, int toVersion) throws Exception {

		sysTaskLog.trace("updateProcessesFromToVersion start");
		Map<String, List<String>> updateFailureIdsAndErrors = new HashMap<>();

		for (String processDefId : processesMap.keySet()) {
			List<String> processIds = processesMap.get(processDefId);

			sysTaskLog.info("ProcessDef [" + processDefId + "], number of all processes to update : " +
					processIds.size());
			updateFailureIdsAndErrors.putAll(updateOneDefinitionProcesses(
					toVersion, processDefId, processIds));
		}

		// Invalidated once after all definitions, since instance definitions shown on dashboards
		// may have changed.
		UserSystemDashboardCache userDashboardCache = SpringContext.getBean(UserSystemDashboardCache.class);
		userDashboardCache.invalidateAll();

		sysTaskLog.trace("updateProcessesFromToVersion end");

		return updateFailureIdsAndErrors;
	}

	/**
	 * Resolves the package of the definition and the shared collaborators once, then processes the
	 * ids in groups. Each group has its own transaction, so a thrown UpdateContextException stops
	 * later groups, while groups that already returned are not reverted here. Failure entries from
	 * all groups are merged into one map keyed by process id.
	 */
	private static Map<String, List<String>> updateOneDefinitionProcesses(final int toVersion,
			final String processDefId, List<String> processIds)
			throws UpdateContextException {

		String pkgId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(
				processDefId);

		PersistentManagerInterface pmgr = SharkEngineManager.getInstance()
				.getInstancePersistenceManager();

		XpdlTableService xpdlTableService = SpringContext.getBean(XpdlTableService.class);
		ProcessService processService = SpringContext.getBean(ProcessService.class);
		VariableTypeResolver variableTypeResolver = SpringContext.getBean(VariableTypeResolver.class);

		// Limits the work done in one transaction; for example 23 ids give groups of 10, 10 and 3.
		int maxGroupSize = 10;

		long i = 0;
		Map<String, List<String>> updateFailureIdsAndErrors = new HashMap<>();

		for (List<String> processesGroup : Lists.partition(processIds, maxGroupSize)) {
			sysTaskLog.info("Update of processes group #" + ++i + " with " +
					processesGroup.size() + " processes.");
			Map<String, List<String>> updateFailedProcessIds = updateOneGroupProcesses(
					toVersion, processDefId, pkgId, pmgr, processesGroup, xpdlTableService,
					processService, variableTypeResolver);

			updateFailureIdsAndErrors.putAll(updateFailedProcessIds);

			// The group minus the ids with failure entries, so only migrated instances have their
			// activities reindexed.
			List<String> processIdsToReindexActivities = (List<String>) CollectionUtils.subtract(
					processesGroup, updateFailedProcessIds.keySet());

			// Runs after the group's transaction template has returned.
			reindexActivitiesFromProcesses(processIdsToReindexActivities);
		}

		return updateFailureIdsAndErrors;
	}

	/**
	 * Zindeksuj listę aktywności znajdujących się w procesach.
	 *
	 * @param processIds
	 *     Identyfikator procesów, z którymi powiązane są zadania
	 */
	private static void reindexActivitiesFromProcesses(List<String> processIds) {
		// Does nothing when Elastic indexing is disabled or the list is empty; otherwise it queues
		// an asynchronous, low-priority index request for each activity of the given processes.
		ElasticConfig elasticConfig = SpringContext.getBean(ElasticConfig.class);

		if (elasticConfig.isEnabled() && !processIds.isEmpty()) {
			ActivityFinder activityFinder = FinderFactory.getActivityFinder();
			List<Activity> activitiesToReindex = activityFinder.findByProcessIds(processIds);
			activitiesToReindex.forEach(
					activity -> ActivityIndexingWrapper.get().indexAsync(
							activity.getProcessId(), activity.getActivityId(),
							true, ElasticIndexingPriority.LOW));
		}
	}

	/**
	 * Runs one group inside a Hibernate transaction with a Shark transaction nested in it. The
	 * Shark callback checks instances and writes new variables, then the instances that passed are
	 * repointed through Hibernate. Any exception is logged and rethrown as UpdateContextException,
	 * which makes Spring roll back the Hibernate transaction. The returned map lists only the
	 * failed ids.
	 */
	private static Map<String, List<String>> updateOneGroupProcesses(final int toVersion,
			final String processDefId, final String pkgId,
			final PersistentManagerInterface pmgr, final List<String> processesGroup,
			final XpdlTableService xpdlTableService, final ProcessService processService,
			final VariableTypeResolver variableTypeResolver) {

		TransactionTemplate tx = new TransactionTemplate(
				TransactionManagerFactory.getHibernateTransactionManager());

		return (Map<String, List<String>>) tx.execute(new TransactionCallback() {

			@Override
			public Object doInTransaction(TransactionStatus status) {
				SharkTransactionTemplate tx = new SharkTransactionTemplate();
				try {
					UpdatePackageResult updatedPackageResult = tx
							.execute(new SharkTransactionCallback<UpdatePackageResult>() {

								@Override
								public UpdatePackageResult doInSharkTransaction(
										SharkTransaction sharkTx,
										TransactionStatus status) throws Exception {

									return PackageTasks.updateProcessesGroupContextAndActivitiesContext(
											sharkTx, toVersion, pmgr, processDefId,
											processesGroup, pkgId, xpdlTableService,
											processService, variableTypeResolver);
								}

							});

					// Target definition name, for example pkgId "P", toVersion 4, processDefId "D"
					// gives "P#4#D".
					String targetProcDefName = pkgId + "#" + toVersion + "#" + processDefId;

					// Only instances that passed every check are moved; failed ones keep their
					// current definition.
					updateProcessesGroupInstances(updatedPackageResult.successfulIds(),
							targetProcDefName);

					return updatedPackageResult.unsuccessfulIds();
				}
				catch (Exception e) {
					sysTaskLog.error(e.getMessage(), e);

					throw new UpdateContextException("Error while updating process and activity context", e);
				}

			}

		});
	}

	/**
	 * Asks Shark persistence for this one variable of the process; any returned entry means the
	 * instance already has it, so its value is not overwritten.
	 */
	protected static boolean variableExist(PersistentManagerInterface pmgr, String processId,
			String addedVariable, SharkTransaction sharkTx) throws PersistenceException {

		List variables = pmgr.getProcessVariables(processId, Lists.newArrayList(addedVariable),
				sharkTx);

		return !variables.isEmpty();

	}

	/**
	 * Table columns are stored as one string of cells joined by ';'. Splitting with limit -1 keeps
	 * trailing empties, so "a;b;" gives 3 and "" gives 1. Returns null when there is no column to
	 * measure or its value is missing.
	 */
	private static Integer getTableRowsCount(Optional<Column> existingColumn,
			Map<String, Object> processContext) {
		if (existingColumn.isEmpty()) {
			return null;
		}

		Column column = existingColumn.get();
		Object columnValue = processContext.get(column.getVarId());

		if (columnValue == null) {
			return null;
		}

		return columnValue.toString().split(";", -1).length;
	}

	@SneakyThrows
	private static Object getDataFieldValue(XMLCollectionElement dataField, Integer tableRowsCount,
			VariableTypeResolver variableTypeResolver) {
		// Null or zero rows means the variable is not sized to a table, so the plain XPDL initial
		// value is used.
		if (tableRowsCount == null || tableRowsCount.equals(0)) {
			return SharkUtilities.getInitialValue(dataField, false);
		}

		Type<?> type = variableTypeResolver.guessType((DataField) dataField);

		// Only array types are expanded to rows; a scalar variable bound to a table column still
		// gets its single initial value.
		if (!(type instanceof ArrayType)) {
			return SharkUtilities.getInitialValue(dataField, false);
		}

		Object defaultValue = ((ArrayType<?>) type).getElementType().defaultValue();
		// A null element default becomes "", so the result is a row of empty cells, for example 3
		// rows give ";;".
		String stringValue = (defaultValue != null) ? defaultValue.toString() : "";

		// For example element default "0" and 3 rows give "0;0;0".
		return getDefaultTableValue(stringValue, tableRowsCount);
	}

	/**
	 * Joins n copies of the value with ';'; for n of 1 or less the loop does not run and the value
	 * is returned once.
	 */
	private static String getDefaultTableValue(String stringValue, int tableRowsCount) {
		StringBuilder result = new StringBuilder();

		result.append(stringValue);

		for (int i = 1; i < tableRowsCount; i++) {
			result.append(";");
			result.append(stringValue);
		}

		return result.toString();
	}

	/**
	 * Builds a new process variable record for the given definition id and value and persists it
	 * through the Shark transaction, so it commits or rolls back with that transaction.
	 */
	private static void updateVarieableInProcessContext(PersistentManagerInterface pmgr,
			SharkTransaction sharkTx, String processId, String newVariable, Object value)
			throws PersistenceException {

		ProcessVariablePersistenceInterface processVariable = pmgr.createProcessVariable();

		processVariable.setProcessId(processId);
		processVariable.setDefinitionId(newVariable);
		processVariable.setValue(value);

		pmgr.persist(processVariable, true, sharkTx);

		sysTaskLog.trace("Varieable update for process [" + processId + "] - done.");

	}

	/**
	 * Writes the same value into each listed activity's context; an empty list writes nothing.
	 */
	private static void updateVariebleInActivitiesContext(PersistentManagerInterface pmgr,
			SharkTransaction sharkTx, List<String> activitiesId, String newVariable, Object value)
			throws PersistenceException {

		for (String activityId : activitiesId) {
			ActivityVariablePersistenceInterface activityVariable = pmgr.createActivityVariable();

			activityVariable.setActivityId(activityId);
			activityVariable.setDefinitionId(newVariable);
			activityVariable.setValue(value);

			pmgr.persist(activityVariable, true, sharkTx);

			sysTaskLog.trace("Varieable update for activity [" + activityId + "] - done.");
		}

	}

	/**
	 * For each instance it loads the definition version the instance runs on and compares it with
	 * the target. If the target adds variables or drops activities, every recorded activity must
	 * still exist in the target. New variables are written before the type check, and an instance
	 * failing that check is only left out of the returned success set. The result splits ids into
	 * movable ones and failures with codes.
	 */
	private static UpdatePackageResult updateProcessesGroupContextAndActivitiesContext(
			SharkTransaction sharkTx, int toVersion, PersistentManagerInterface pmgr,
			String processDefId, List<String> processIds, String pkgId,
			XpdlTableService xpdlTableService, ProcessService processService,
			VariableTypeResolver variableTypeResolver) throws BaseException, ConnectFailed,
			NotConnected, PersistenceException {

		Map<String, List<String>> failedProcessIdsWithErrors = new HashMap<String, List<String>>();
		// The target package and process are loaded once per group and shared by all instances; an
		// exception here is outside the per-instance try and fails the whole group.
		org.enhydra.shark.xpdl.elements.Package newPackage = XpdlPackageManager.getInstance().getPackage(
				pkgId, String.valueOf(toVersion));
		WorkflowProcess newProcess = newPackage.getWorkflowProcess(processDefId);
		Map<String, XMLCollectionElement> newVariables = newProcess.getAllVariables();
		Activities newProcessActivities = newProcess.getActivities();
		Set<String> processIdsPossibleToUpdate = new HashSet<String>();

		// The per-instance try means one failing instance only adds a failure code and the loop
		// goes on.
		for (String processId : processIds) {
			try {
				org.enhydra.shark.xpdl.elements.Package basePackage = XpdlPackageManager.getInstance().getPackageByProcessId(
						sharkTx, processId);
				WorkflowProcess baseProcess = basePackage.getWorkflowProcess(processDefId);
				Activities baseProcessActivities = baseProcess.getActivities();
				Map<String, XMLCollectionElement> baseVariables = baseProcess.getAllVariables();

				Map<String, XMLCollectionElement> addedVariables = getAddedVariables(
						baseVariables, newVariables);
				boolean isContextUpdateNecessary = !addedVariables.isEmpty();
				// Activities are also listed when variables are added, because the new values must
				// be copied into their contexts.
				boolean isActivitiesSelectionNecessary = isAnyActivityRemoved(
						baseProcessActivities, newProcessActivities)
						|| isContextUpdateNecessary;

				if (isActivitiesSelectionNecessary) {
					try {
						List<String> activitiesIdsToUpdate = selectActivitiesToUpdate(processId,
								newProcess);
						if (isContextUpdateNecessary) {
							updateVarieablesInContexts(pmgr, sharkTx, processId, addedVariables,
									activitiesIdsToUpdate, xpdlTableService, processService,
									variableTypeResolver, newProcess);
						}
					}
					catch (ActivityDefinitionNotFoundException e) {
						sysTaskLog.error("Proces ["
								+ processId
								+ "] nie może zostać podniesiony do żądanej wersji, ponieważ ma uruchomione zadanie (otwarte lub zamknięte), której w docelowej wersji już nie istnieje.");
						// Each failure path adds one code and continues, so an instance gets
						// exactly one code per group run.
						failedProcessIdsWithErrors.computeIfAbsent(processId, key -> new LinkedList<>())
								.add("Proces_ma_uruchomione_zadanie");
						continue;
					}
				}

				if (!areVariableTypesCorrect(baseProcess, newProcess, processId)) {
					failedProcessIdsWithErrors.computeIfAbsent(processId, key -> new LinkedList<>())
							.add("Zmienna_procesu_ma_zmieniony_typ");
					continue;
				}

				// Reached only when the instance passed both the activity check and the type
				// check.
				processIdsPossibleToUpdate.add(processId);
			}
			catch (Exception e) {
				sysTaskLog.error("Proces ["
						+ processId
						+ "] nie może zostać podniesiony do żądanej wersji, ponieważ : ", e);
				failedProcessIdsWithErrors.computeIfAbsent(processId, key -> new LinkedList<>())
						.add("Blad_podczas_podnoszenia_procesu");
			}
		}

		// The count is the group size, not the number of successes.
		sysTaskLog.info(String.format(
				"Update of Processes group contexts and his activities contexts - done for %d processes.",
				processIds.size()));

		return new UpdatePackageResult(processIdsPossibleToUpdate, failedProcessIdsWithErrors);
	}

	/**
	 * Returns target variables whose ids are absent in the base version; removed or retyped
	 * variables are not included.
	 */
	private static Map<String, XMLCollectionElement> getAddedVariables(
			Map<String, XMLCollectionElement> baseVariables,
			Map<String, XMLCollectionElement> newVariables) {

		Map<String, XMLCollectionElement> adddedVariables = new HashMap<String, XMLCollectionElement>();

		for (Map.Entry<String, XMLCollectionElement> newVariable : newVariables.entrySet()) {
			if (!baseVariables.containsKey(newVariable.getKey())) {
				adddedVariables.put(newVariable.getKey(), newVariable.getValue());
			}
		}

		return adddedVariables;
	}

	/**
	 * Compares by activity id in one direction only; activities added in the target do not count.
	 */
	private static boolean isAnyActivityRemoved(Activities baseProcessActivities,
			Activities newProcessActivities) {
		for (org.enhydra.shark.xpdl.elements.Activity act : baseProcessActivities.toElements()) {
			if (newProcessActivities.getActivity(act.getId()) == null) {
				return true;
			}
		}
		return false;
	}

	// wybierz wykonane aktywnosci procesu z pominieciem typow 0 i 4
	private static List<String> selectActivitiesToUpdate(String processId,
			WorkflowProcess targetProcessDef) throws BaseException,
			ActivityDefinitionNotFoundException {

		// Checks every activity row of the instance, open or closed, against the target
		// definition. The first activity whose definition is gone throws, so a partial list is
		// never returned.
		List<String> activitiesId = Lists.newArrayList();

		for (Map<String, Object> executedActivity : getAllActivitiesExecutedInProcess(processId)) {
			org.enhydra.shark.xpdl.elements.Activity targetActivityDef = targetProcessDef.getActivity(executedActivity.get(
					"activitydefinitionid").toString());
			if (targetActivityDef == null) {
				sysTaskLog.error("Zadanie ["
						+ executedActivity.get("id").toString()
						+ "] z procesu ["
						+ processId
						+ "] nie może zostać podniesione do żądanej wersji, ponieważ to zadanie nie istnieje już w definicji procesu tej wersji.");
				throw new ActivityDefinitionNotFoundException();
			}

			int type = targetActivityDef.getActivityType();

			// Activities of these two types get no copies of new variables.
			if (type != 0 && type != 4) {
				activitiesId.add(executedActivity.get("id").toString());
			}
		}

		return activitiesId;
	}

	/**
	 * Returns every activities row of the process regardless of state, with id and
	 * activitydefinitionid read as strings.
	 */
	private static List<Map<String, Object>> getAllActivitiesExecutedInProcess(String processId) {
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id, activitydefinitionid from activities where processid = :processId");
		builder.setParameter("processId", processId);
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.addScalar("activitydefinitionid", StandardBasicTypes.STRING);
		return finder.find(builder);
	}

	/**
	 * For each added variable the instance does not yet have, chooses a value and writes it to the
	 * process context and to each listed activity. Tables are derived from the target definition,
	 * and the current process context is read once before the loop to size table values.
	 */
	private static void updateVarieablesInContexts(final PersistentManagerInterface pmgr,
			SharkTransaction sharkTx, String processId,
			Map<String, XMLCollectionElement> addedVariables, List<String> activitiesId,
			XpdlTableService xpdlTableService, ProcessService processService,
			final VariableTypeResolver variableTypeResolver, WorkflowProcess newProcess)
			throws PersistenceException {

		List<Table> tables = xpdlTableService.getHeuristicGlobalTables(newProcess);
		Map<String, Object> processContext = processService.getProcessContext(processId);

		for (String addedVariable : addedVariables.keySet()) {
			if (!variableExist(pmgr, processId, addedVariable, sharkTx)) {
				Object value;
				XMLCollectionElement dataField = addedVariables.get(addedVariable);

				// The first table that has a column bound to this variable, if any.
				Optional<Table> tableOpt = tables.stream()
						.filter(table -> table.getColumns().stream()
								.anyMatch(column -> column.getVarId().equals(dataField.getId())))
						.findFirst();

				// Other columns of that table that existed before; columns also being added now
				// have no stored value to measure.
				List<Column> columns = tableOpt.stream()
						.flatMap(table -> table.getColumns().stream())
						.filter(column -> !addedVariables.containsKey(column.getVarId())).toList();

				// Row count comes from the first existing column only, for example a value "x;y;z"
				// gives 3.
				Optional<Column> existingColumn = columns.stream().findFirst();
				Integer tableRowsCount = getTableRowsCount(existingColumn, processContext);

				if (tableOpt.isPresent()) { // tablice
					// jesli wszystkie pola istniejące w tabeli są puste to dodajemy pusty element (żeby się zgadzały liczby elementów w polach)
					// a nie w przeciwnym razie dodajemy inicjalną wartość zmiennej, w celu prawidłowego wyświetlenia wartości elementów tabelki
					boolean allExistingColumnsAreEmpty = columns.stream().map(Column::getVarId)
							.allMatch(id -> StringUtils.isBlank((String) processContext.get(id)));
					// For example existing columns all blank give ""; otherwise 3 rows of an array
					// with default "0" give "0;0;0".
					value = allExistingColumnsAreEmpty ? ""
							: getDataFieldValue(dataField, tableRowsCount, variableTypeResolver);
				}
				else { // zwykła zmienna
					// Here the column list is empty, so the row count is null and the plain
					// initial value is used.
					value = getDataFieldValue(dataField, tableRowsCount, variableTypeResolver);
				}

				// The same value object goes to the process context and to every selected activity
				// context.
				updateVarieableInProcessContext(pmgr, sharkTx, processId, addedVariable, value);
				updateVariebleInActivitiesContext(pmgr, sharkTx, activitiesId, addedVariable, value);
			}
		}
	}

	/**
	 * Repoints the given instances by id to the target definition in three updates on processes,
	 * assignmentstable and activities. Instances on any source version are moved, since rows are
	 * chosen by id and not by old name. If the target definition is not found nothing is updated,
	 * but the "done" line is still logged.
	 */
	private static void updateProcessesGroupInstances(final Set<String> processIds,
			final String targetProcDefName) {
		// An empty set returns early, because an IN list with no values is not valid SQL.
		if (processIds.isEmpty()) {
			return;
		}

		String querry = "select " + NativeDatabase.getSharkObjectIdColumnName()
				+ " from processdefinitions " + "where name = :name";
		QueryExecutor qe = ComponentFactory.getQueryExecutor();
		SQLQuery sqlQuery = qe.createSQLQuery(querry);
		sqlQuery.setString("name", targetProcDefName);
		// Limits the result to one row so uniqueResult does not fail when several definitions
		// share the name.
		sqlQuery.setMaxResults(1);

		// The object id column is read as a numeric value, so a BigDecimal is expected.
		BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();

		if (procDefId != null) {

			querry = "update processes set pdefname = :pdefname"
					+ ", " + "processdefinition = :processdefinition"
					+ " where id IN(:processIds)";
			sqlQuery = qe.createSQLQuery(querry);

			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setBigDecimal("processdefinition", procDefId);
			sqlQuery.setParameterList("processIds", processIds);

			sqlQuery.executeUpdate();

			// Assignments are matched by their process id here, not by the old definition name.
			querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname"
					+ " where activityprocessid IN (:activityprocessid)";
			sqlQuery = qe.createSQLQuery(querry);

			sqlQuery.setString("activityprocessdefname", targetProcDefName);
			sqlQuery.setParameterList("activityprocessid", processIds);

			sqlQuery.executeUpdate();

			querry = "update activities set pdefname = :pdefname" + " where processid IN (:processid)";
			sqlQuery = qe.createSQLQuery(querry);

			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setParameterList("processid", processIds);

			sqlQuery.executeUpdate();
		}

		sysTaskLog.info("Update of Processes group instances - done for " +
				processIds.size() + " processes.");
	}

	/**
	 * Migrates all instances of every workflow process in one package version to toVersion.
	 * Instances are found through the exact source definition name, so other versions are
	 * untouched. Each definition goes through the grouped update path, and failure maps are merged
	 * and returned after the dashboard cache is invalidated.
	 */
	public static Map<String, List<String>> updateAllProcessesToVersion(final String packageId,
			final String packageVersion, final int toVersion) throws Exception {
		sysTaskLog.trace("updateAllProcessesToVersion");

		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackage(
				packageId, packageVersion);
		List<WorkflowProcess> processes = XpdlPackageManager.getInstance().getAllWorkflowProcessesForPackage(
				pack);

		Map<String, List<String>> updateFailureIdsAndErrors = new HashMap<String, List<String>>();

		for (WorkflowProcess process : processes) {
			// For example packageId "P", packageVersion "2" and process "D" give "P#2#D".
			String sourceProcDefName = packageId + "#" + packageVersion + "#" + process.getId();

			List<String> processesId = getProcessesId(sourceProcDefName);

			updateFailureIdsAndErrors.putAll(updateOneDefinitionProcesses(
					toVersion, process.getId(), processesId));

		}

		UserSystemDashboardCache userDashboardCache = SpringContext.getBean(UserSystemDashboardCache.class);
		userDashboardCache.invalidateAll();

		sysTaskLog.trace("updateProcessesFromToVersion finished");

		return updateFailureIdsAndErrors;
	}

	/**
	 * Bulk variant that repoints every instance of the source definition name in one Hibernate
	 * transaction, with no checks and no context updates. If the target definition is not found,
	 * the three updates are skipped.
	 */
	private static void updateAllProcessesInstances(final String sourceProcDefName,
			final String targetProcDefName) {
		TransactionTemplate tx = new TransactionTemplate(
				TransactionManagerFactory.getHibernateTransactionManager());

		tx.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				String querry = "select " + NativeDatabase.getSharkObjectIdColumnName()
						+ " from processdefinitions " + "where name = :name";
				QueryExecutor qe = ComponentFactory.getQueryExecutor();
				SQLQuery sqlQuery = qe.createSQLQuery(querry);
				sqlQuery.setString("name", targetProcDefName);
				sqlQuery.setMaxResults(1);

				BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();

				if (procDefId != null) {

					querry = "update processes set pdefname = :pdefname"
							+ ", " + "processdefinition = :processdefinition"
							+ " where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);

					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setBigDecimal("processdefinition", procDefId);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);

					sqlQuery.executeUpdate();

					querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname"
							+ " where activityprocessdefname = :oldactivityprocessdefname";

					sqlQuery = qe.createSQLQuery(querry);

					sqlQuery.setString("activityprocessdefname", targetProcDefName);
					sqlQuery.setString("oldactivityprocessdefname", sourceProcDefName);

					sqlQuery.executeUpdate();

					querry = "update activities set pdefname = :pdefname" + " where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);

					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);

					sqlQuery.executeUpdate();
				}
			}
		});
	}

	/**
	 * The subquery maps the name to its definition object id. If no definition has that name it
	 * yields NULL and no rows match, so the list is empty.
	 */
	private static List<String> getProcessesId(String procDefName) {
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id from processes where processdefinition = (select "
				+ NativeDatabase.getSharkObjectIdColumnName()
				+ " from processdefinitions where name = :name)");
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.setParameter("name", procDefName);
		List<Map<String, Object>> processes = sqlFinder.find(builder);
		// Lists.transform returns a lazy view, so the map lookup is applied again on each read of
		// the list.
		return Lists.transform(processes,
				new Function<Map<String, Object>, String>() {
					@Override
					public String apply(Map<String, Object> input) {
						return (String) input.get("id");
					}
				});
	}

	/**
	 * Closes an inclusive range of package versions as the scheduler's configured Shark user. Zero
	 * for the lower bound means 1 and zero for the upper bound means the current version. For
	 * example 0 and 0 with current version "3" close versions 1, 2 and 3.
	 */
	public static void closePackages(String sPkgId, int iFromVersion, int iToVersion) {

		sysTaskLog.trace("closePackages");

		try {
			PackageAdministration pa = Shark.getInstance().getAdminInterface()
					.getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			// Double quotes are removed from the property value; a missing property gives null and
			// throws here, which the outer catch logs.
			String username = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");

			pa.connect(username);

			if (iFromVersion == 0)
				iFromVersion = 1;

			if (iToVersion == 0)
				iToVersion = new Integer(sPkgVersion);

			// Each version has its own try, so a version in use or with active processes is logged
			// and the loop moves on. The XPDL cache is refreshed after each successful close.
			for (int i = iFromVersion; i < iToVersion + 1; i++) {
				try {

					pa.closePackage(sPkgId, new Integer(i).toString());
					pa.refreshXPDLCache();
					sysTaskLog.info("Package closed succesful: Package:" + sPkgId + " Version:" + i);
				}
				catch (BaseException e) {
					sysTaskLog.error("Package close failed: Package:" + sPkgId + " Version:" + i +
							" Exception:" + e.getMessage(), e);
				}
				catch (PackageInUse | PackageHasActiveProcesses e) {
					sysTaskLog.error("Package in use, close failed: Package:" + sPkgId +
							" Version:" + i + " Exception:" + e.getMessage(), e);
				}
			}
		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}

		sysTaskLog.trace("closePackages finished");

	}

	/**
	 * Schedules one background query 5000 ms later and returns at once, logging "OK" before the
	 * query runs. The task lists all activities, reads at most the first row, and logs the elapsed
	 * milliseconds.
	 */
	public static void TestQuery() {

		try {

			for (int i = 0; i < 1; i++) {
				// Copy of the loop index; the anonymous TimerTask can only capture an effectively
				// final variable.
				final int fi = i;
				Timer timerProcessDeadLine = new Timer();
				long lProcessDeadLineDelay = 5000;

				timerProcessDeadLine.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							Connection fcon = null;

							try {

								fcon = DBManagement.ConnectToDB();

								String sQuerry = "Select * from activities";

								if (!fcon.isClosed()) {
									sysTaskLog.info("Start query: " + fi);

									Date dt = new Date();

									ResultSet rs = null;
									Statement st = null;

									st = fcon.createStatement();

									rs = st.executeQuery(sQuerry);

									if (rs.next()) {
										// do nothing
									}

									rs.close();
									st.clearBatch();
									st.close();

									// The end time is taken before the forced garbage collection,
									// so the logged time covers query, first row read and close
									// only.
									Date dtEnd = new Date();

									Runtime.getRuntime().gc();

									sysTaskLog.info("Time: " + fi + " :" +
											(dtEnd.getTime() - dt.getTime()));

								}

							}
							catch (Exception e) {
								sysTaskLog.error("Exception: " + e.getMessage(), e);
							}
							finally {
								DBManagement.CloseConnection(fcon);
							}

						}
						catch (Exception e) {
							sysTaskLog.error("Exception: " + e.getMessage(), e);
						}
					}
				}, lProcessDeadLineDelay);
			}

			sysTaskLog.info("OK");

		}
		catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads an XPDL package through XpdlPackageManager; every failure is logged and swallowed, so
	 * callers cannot tell whether loading succeeded.
	 */
	public static void loadPackage(String sUrl) {
		try {
			sysTaskLog.trace("loadPackage:" + sUrl);
			XpdlPackageManager.getInstance().loadPackage(sUrl);
			sysTaskLog.trace("loadPackage finished");
		}
		catch (PackageInvalid pi) {
			// An invalid package is logged with its cause as the log message.
			sysTaskLog.error(pi.getCause(), pi);
		}
		catch (XpdlPackageValidationException e) {
			sysTaskLog.error("error in package validation:" + e.getMessage(), e);
		}
		catch (Exception e) {
			sysTaskLog.error("error in loadPackage:" + e.getMessage(), e);
		}
	}

}
