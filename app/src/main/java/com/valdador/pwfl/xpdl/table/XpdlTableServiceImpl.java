/*
 * Finds the tables that activities of XPDL process definitions declare in VARIABLE_SET extended
 * attributes and parses each one into a Table. Lookups by package id, process id or activity id
 * all end in tables(), which walks a process's activities in order, numbers the variable sets it
 * meets and hands each to parse. Non-heuristic lookups keep only sets whose id does not start with
 * the generated variable_set_ prefix, so unnamed sets drop out; heuristic ones also keep unnamed
 * sets under their generated id. Within one process the first table with a given id wins. Table
 * stores registered by id are shared state, attached to each table as it is parsed.
 */
package com.valdador.pwfl.xpdl.table;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.core.data.TableStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.stereotype.Service;

/**
 * The tables of XPDL packages: the variable sets (VARIABLE_SET extended attributes of activities,
 * one "NAME=value" a line, DT_* options and a line a column variable). A table with a DT_TABLE_ID
 * is global in its package; the heuristic listings take every variable set, an unnamed one as
 * variable_set_&lt;no&gt;, numbered through the activities listed of its process.
 */
@Service
public class XpdlTableServiceImpl implements XpdlTableService {

	private static final String VARIABLE_SET = "VARIABLE_SET";

	/**
	 * Keyed by table id. Each lookup parses anew, so a store registered later is picked up by the
	 * next lookup of that table.
	 */
	private final Map<String, TableStore> tableStores = new ConcurrentHashMap<>();

	@Override
	public Table getGlobalTable(String packageId, String tableId) {
		return getGlobalTable(packageId, tableId, Locale.getDefault());
	}

	@Override
	public Table getGlobalTable(String packageId, String tableId, Locale locale) {
		return getGlobalTable(packageId, tableId, locale, null);
	}

	@Override
	public Table getGlobalTable(String packageId, String tableId, Locale locale, Package pkg) {
		// A supplied package skips the engine lookup. An unknown package id falls through to the
		// not-found exception rather than returning null.
		Package p = pkg != null ? pkg : SharkEngineManager.getInstance().getXMLInterface().getPackageById(packageId);
		if (p != null) {
			// Only tables whose id lacks the generated prefix are searched here, so an unnamed
			// set's generated id never matches.
			for (Table table : tablesOf(p, false)) {
				if (table.getId().equals(tableId)) {
					return table;
				}
			}
		}
		throw new TableNotFoundException("No table " + tableId + " in package " + packageId);
	}

	@Override
	public Table getGlobalTableByProcessId(String processId, String tableId) {
		return getGlobalTableByProcessId(processId, tableId, Locale.getDefault());
	}

	@Override
	public Table getGlobalTableByProcessId(String processId, String tableId, Locale locale) {
		return getGlobalTableByProcessId(processId, tableId, locale, null);
	}

	@Override
	public Table getGlobalTableByProcessId(String processId, String tableId, Locale locale, Package pkg) {
		// Without a supplied package, the process id is resolved to its definition and then to
		// that definition's package. An unknown id throws not-found from definition.
		Package p = pkg != null ? pkg : definition(processId).getPackage();
		return getGlobalTable(p.getId(), tableId, locale, p);
	}

	@Override
	public List<Table> getGlobalTables(String packageId, Locale locale) {
		Package pkg = SharkEngineManager.getInstance().getXMLInterface().getPackageById(packageId);
		return pkg != null ? tablesOf(pkg, false) : new ArrayList<>();
	}

	/**
	 * Takes a package id or, as its callers pass, a process definition id.
	 */
	@Override
	public List<Table> getHeuristicGlobalTables(String packageId, Locale locale) {
		// When no package has this id, it is treated as a process id, and only that one process's
		// tables are returned, including unnamed sets.
		Package pkg = SharkEngineManager.getInstance().getXMLInterface().getPackageById(packageId);
		if (pkg == null) {
			return getHeuristicGlobalTables(definition(packageId));
		}
		return tablesOf(pkg, true);
	}

	@Override
	public void setTableStore(TableStore store, String tableId) {
		tableStores.put(tableId, store);
	}

	@Override
	public List<Table> getHeuristicGlobalTables(WorkflowProcess process) {
		return tables(process, null, true);
	}

	@Override
	public List<Table> getHeuristicGlobalTablesForActivity(String processId, String activityId, Locale locale) {
		return tables(definition(processId), activityId, true);
	}

	/** The definition of a process instance or, given a process definition id, its newest definition. */
	private static WorkflowProcess definition(String processId) {
		// A running instance id is tried first; the id is taken as a definition id only when the
		// engine has no such instance.
		WfProcess process = SharkEngineManager.getInstance().getProcess(processId);
		if (process != null) {
			return process.getDefinition();
		}
		Package pkg = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processId);
		if (pkg == null) {
			throw new TableNotFoundException("No process " + processId);
		}
		return pkg.getWorkflowProcess(processId);
	}

	/** The tables of the package's processes, process by process. */
	private List<Table> tablesOf(Package pkg, boolean heuristic) {
		List<Table> tables = new ArrayList<>();
		// Each process is numbered from zero on its own, so two processes can both yield a
		// variable_set_0 in the heuristic list.
		for (WorkflowProcess wp : XpdlPackageManager.getInstance().getAllWorkflowProcessesForPackage(pkg)) {
			tables.addAll(tables(wp, null, heuristic));
		}
		return tables;
	}

	private List<Table> tables(WorkflowProcess wp, String activityId, boolean heuristic) {
		List<Table> tables = new ArrayList<>();
		// Counts the variable sets of the activities examined, dropped ones included. With an
		// activityId, only that activity's sets are counted, so its first unnamed set is
		// variable_set_0 even when earlier activities have sets.
		int no = 0;
		for (Activity activity : wp.getActivities().toElements()) {
			if (activityId != null && !activityId.equals(activity.getId())) {
				continue;
			}
			for (ExtendedAttribute attribute : activity.getExtendedAttributes().getElementsForName(VARIABLE_SET)) {
				Table table = parse(attribute.getVValue(), no++);
				// Non-heuristic mode drops tables whose id starts with the generated prefix, and
				// both modes skip an id already taken. For example, two sets that both say
				// DT_TABLE_ID=t keep only the first.
				if ((heuristic || !table.getId().startsWith("variable_set_"))
						&& tables.stream().noneMatch(t -> t.getId().equals(table.getId()))) {
					tables.add(table);
				}
			}
		}
		return tables;
	}

	private Table parse(String value, int no) {
		// Starts with the generated id and empty lists, so later lines can replace the id and add
		// columns.
		Table table = Table.builder().id("variable_set_" + no).columns(new ArrayList<>()).groupers(new ArrayList<>())
				.dtButtons(new ArrayList<>()).build();
		// A null value yields a table with its generated id and no columns. Lines split on \n
		// only, and the trim below also strips a trailing \r.
		for (String line : value == null ? new String[0] : value.split("\n")) {
			// Splits at the first = only, so values may contain =. A line without = has an empty
			// value, so "AMOUNT" and "AMOUNT=" both add column AMOUNT.
			String[] nameValue = line.trim().split("=", 2);
			String name = nameValue[0];
			String v = nameValue.length > 1 ? nameValue[1] : "";
			if (name.isEmpty()) {
				continue;
			}
			// Option names match case-insensitively, but column var ids keep the case as written.
			switch (name.toUpperCase()) {
			case "DT_TABLE_ID":
				table.setId(v);
				break;
			case "DT_TABLE_NAME":
				table.setName(v);
				table.setTranslatedName(v);
				break;
			case "DT_CLICKS_TO_EDIT":
				// An empty value clears the setting. A non-numeric value throws
				// NumberFormatException and fails the whole lookup.
				table.setClicksToEdit(v.isEmpty() ? null : Integer.valueOf(v.trim()));
				break;
			default:
				// Unknown DT_ options are ignored. Every other name becomes a column in line
				// order, duplicates included.
				if (!name.toUpperCase().startsWith("DT_")) {
					table.getColumns().add(Column.builder().varId(name).build());
				}
			}
		}
		// Attached after parsing because DT_TABLE_ID may change the id. With no store registered
		// under the final id, the store is null.
		table.setTableStore(tableStores.get(table.getId()));
		return table;
	}
}
