package com.valdador.pwfl.xpdl.table;

import com.valdador.pwfl.core.data.TableStore;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Lookups come in two families, keyed by package ID or by process ID. Each has overloads that add
 * a Locale, which per the docs affects only the translated name, and a Package reference for when
 * the caller already holds the package object. Only the package-ID heuristic listing declares
 * IOException; the WorkflowProcess and activity variants declare no checked exception.
 * setTableStore identifies the table by its ID alone, with no package or process to narrow it.
 */
public interface XpdlTableService {

    /**
     * Get {@link Table} object using its ID and package ID.
     *
     * @param packageId XPDL package ID
     * @param tableId   Table ID
     * @return {@link Table} object
     */
    Table getGlobalTable(String packageId, String tableId);

    /**
     * Get {@link Table} object using its ID and package ID.
     * Translated name depends on provided {@link Locale}
     *
     * @param packageId XPDL package ID
     * @param tableId   Table ID
     * @param locale    locale in which name of the Table should be returned
     * @return {@link Table} object
     */
    Table getGlobalTable(String packageId, String tableId, Locale locale);

    /**
     * Get {@link Table} object using its ID and package ID.
     * Translated name depends on provided {@link Locale}
     *
     * @param packageId XPDL package ID
     * @param tableId   Table ID
     * @param locale    locale in which name of the Table should be returned
     * @param pkg       Reference to package object if exists
     * @return {@link Table} object
     */
    Table getGlobalTable(String packageId, String tableId, Locale locale, org.enhydra.shark.xpdl.elements.Package pkg);

    /**
     * Get {@link Table} object using its ID and process ID.
     *
     * @param processId Process ID
     * @param tableId   Table ID
     * @return {@link Table} object
     */
    Table getGlobalTableByProcessId(String processId, String tableId);

    /**
     * Get {@link Table} object using its ID and process ID.
     * Translated name depends on provided {@link Locale}
     *
     * @param processId Process ID
     * @param tableId   Table ID
     * @param locale    Locale in which name of the Table should be returned
     * @return {@link Table} object
     */
    Table getGlobalTableByProcessId(String processId, String tableId, Locale locale);

    /**
     * Get {@link Table} object using its ID and process ID.
     * Translated name depends on provided {@link Locale}
     *
     * @param processId Process ID
     * @param tableId   Table ID
     * @param locale    Locale in which name of the Table should be returned
     * @param pkg       Reference to package object if exists
     * @return {@link Table} object
     */
    Table getGlobalTableByProcessId(String processId, String tableId, Locale locale, org.enhydra.shark.xpdl.elements.Package pkg);

    /**
     * Get list of all available {@link Table} object by package ID.
     * Translated name depends on provided {@link Locale}
     *
     * @param packageId XPDL package ID
     * @param locale    Locale in which name of the Table should be returned
     * @return {@link List} object of {@link Table}s
     */
    List<Table> getGlobalTables(String packageId, Locale locale);

    /**
     * Get list of {@link Table}s found heuristically in the given package.
     */
    List<Table> getHeuristicGlobalTables(String packageId, Locale locale) throws IOException;

    /**
     * Assign a {@link TableStore} to the table with the given ID.
     */
    void setTableStore(TableStore store, String tableId);

    /**
     * Get list of {@link Table}s found heuristically in the given process.
     */
    List<Table> getHeuristicGlobalTables(WorkflowProcess process);

    /**
     * Get list of {@link Table}s found heuristically for the given activity of a process.
     */
    List<Table> getHeuristicGlobalTablesForActivity(String processId, String activityId, Locale locale);

}
