/*
 * Checks whether instances of workflow processes can be moved from one XPDL package version to a
 * newer one and, when not simulating, asks PackageTasks to move them. Each of the three public
 * entry points first reads instance rows from the database and counts them per process definition
 * id. It then compares each base process with the same-id process of the new package at the chosen
 * sensitivity. The comparison clears the shared isUpdatePossible flag and adds messages to
 * changes; the entry point then either calls the matching PackageTasks method or logs the
 * collected messages. A query that throws also clears the flag and blocks the update.
 */
package com.valdador.pwfl.workflow.xpdl;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.system.scheduler.tasks.internal.PackageTasks;
import com.valdador.pwfl.database.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * An instance keeps its verdict and its messages between calls. Only updateForDefProcess resets
 * isUpdatePossible and changes, so a refusal in one call of updateForPackage or updateForProcess
 * still holds for any later call on the same object.
 */
@Slf4j
public class UpdateForToVer {
    
    private org.enhydra.shark.xpdl.elements.Package basePackage;
    private org.enhydra.shark.xpdl.elements.Package newPackage;
    /**
     * Internal versions are kept as text and bound as text to the SQL queries, but they are parsed
     * with Integer.parseInt before calling PackageTasks. A non-numeric version therefore passes
     * every check and fails only at the update step.
     */
    private String sBasePackageVersion;
    private String sNewPackageVersion;
    /**
     * Compared with equals, so "1" selects the low checks, "2" the medium checks and any other
     * value the high checks.
     */
    private String sensitivity;
    /**
     * When true, the entry points run every check and log the verdict but never call PackageTasks.
     */
    private boolean simulation;
    /**
     * When true, a process that passes all structural checks is still refused if it has at least
     * one open instance.
     */
    private boolean ifAllClosed;
    /**
     * Starts true and is only ever set to false by the checks and the queries, so after several
     * processes are checked it holds the AND of all their results.
     */
    private boolean isUpdatePossible = true;
    /**
     * Set when reading the open instances from the database failed; every definition is then refused.
     */
    private boolean openQueryFailed = false;
    /**
     * Messages explaining each refusal, logged one per line when the update is refused; each
     * process contributes a header entry followed by its conflicts.
     */
    private List<String> changes = new ArrayList<>();
    
    /**
     * Versions are read from the packages once, here, and reused by every later query and update
     * call.
     */
    public UpdateForToVer(org.enhydra.shark.xpdl.elements.Package basePackage, org.enhydra.shark.xpdl.elements.Package newPackage,
            String sensitivity, boolean simulation, boolean ifAllClosed) {
        this.basePackage = basePackage;
        this.newPackage = newPackage;
        this.sBasePackageVersion = basePackage.getInternalVersion();
        this.sNewPackageVersion = newPackage.getInternalVersion();
        this.sensitivity = sensitivity;
        this.simulation = simulation;
        this.ifAllClosed = ifAllClosed;
    }

    public boolean updateForPackage() {
        log.info("### Próbuję podnieść wszystkie procesy z pakietu o wersji: " + sBasePackageVersion + " do wersji: "
                + sNewPackageVersion + " ###");
        // Open instances are read before all instances. Either query can clear isUpdatePossible if
        // it throws, and the open-instance list is later used only to count open instances per
        // definition.
        List<String> procDef = this.getOpenProcessesForPackage(true, null);
        List<String> allProcDefs = this.getAllProcessesForPackage();
        List<WorkflowProcess> baseProcesses = basePackage.getWorkflowProcesses().toElements();
        for (WorkflowProcess baseProcess : baseProcesses) {
            // Processes with no instances at all in the base version are skipped entirely, even if
            // they are missing from the new package, because there is nothing to move.
            int countProcesses = this.getCountProcesses(allProcDefs, baseProcess.getId());
            if (countProcesses > 0) {
                // May be null when the new package lacks this process; isUpdatePossible(...)
                // records that as a conflict.
                WorkflowProcess newProcess = newPackage.getWorkflowProcess(baseProcess.getId());
                int countOpenProcesses = this.getCountProcesses(procDef, baseProcess.getId());
                isUpdatePossible(baseProcess, newProcess, countOpenProcesses);
            } else {
                log.info("Proces '" + baseProcess.getId() + "' nie ma utworzonych zadnych instancji, więc pomijam jego sprawdzanie.");
            }
        }
        // Simulation returns the verdict without touching PackageTasks, so true here means only
        // that the checks passed.
        if (simulation) {
            log.info("*** SYMULACJA ***");
            if (isUpdatePossible) {
                log.info("Wszystkie procesy z pakietu o wersji " + sBasePackageVersion + " mogą zostać podniesione do wersji "
                        + sNewPackageVersion);
                return true;
            }
            log.info("*** Niedopuszczalne różnice między warsjami pakietu: " + sBasePackageVersion + " i " + sNewPackageVersion
                    + " ***");
            for (String change : changes) {
                log.info(change.trim());
            }
            log.info("Procesy z pakietu o wersji " + sBasePackageVersion + " nie powinny być podnoszone do wersji "
                    + sNewPackageVersion);
        } else {
            if (isUpdatePossible) {
                try {
                    // The whole base version of the package is moved: the package id and the base
                    // version go as text, and the new version as an int.
                    PackageTasks.updateAllProcessesToVersion(basePackage.getId(), sBasePackageVersion,
                            Integer.parseInt(sNewPackageVersion));
                    log.info("Wszytskie procesy z pakietu o wersji " + sBasePackageVersion + " zostały podniesione do wersji "
                            + sNewPackageVersion);
                    return true;
                } catch (NumberFormatException e) {
                    log.error(e.getMessage(), e);
                    return false;
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    return false;
                }
            }
            log.info("*** Niedopuszczalne różnice między warsjami pakietu: " + sBasePackageVersion + " i " + sNewPackageVersion
                    + " ***");
            for (String change : changes) {
                log.info(change.trim());
            }
            log.info("Procesy z pakietu o wersji " + sBasePackageVersion + " NIE zostały podniesione do wersji "
                    + sNewPackageVersion);
        }
        // Reached only when isUpdatePossible is false, in either mode.
        return false;
    }

    /**
     * Checks and moves selected instances. The keys of processesMap are the process definition ids
     * to check, processes holds instance ids that limit the open-instance query, and the whole map
     * is handed to PackageTasks. Unlike updateForPackage, definitions with no instances are not
     * skipped. The processes list must hold at least one id, or building the IN clause throws
     * before any query runs.
     */
    public boolean updateForProcess(Map<String, List<String>> processesMap, List<String> processes) {
        log.info("### Próbuję podnieść wybrane procesy z pakietu o wersji: " + sBasePackageVersion + " do wersji: "
                + sNewPackageVersion + " ###");
        List<String> procDef = this.getOpenProcessesForPackage(false, (ArrayList) processes);
        for (String procDefId : processesMap.keySet()) {
            WorkflowProcess baseProcess = basePackage.getWorkflowProcess(procDefId);
            WorkflowProcess newProcess = newPackage.getWorkflowProcess(procDefId);
            // The count covers only the selected instances, so ifAllClosed refuses a definition
            // only when one of those instances is still open.
            int countOpenProcesses = this.getCountProcesses(procDef, procDefId);
            isUpdatePossible(baseProcess, newProcess, countOpenProcesses);
        }
        if (simulation) {
            log.info("*** SYMULACJA ***");
            if (isUpdatePossible) {
                log.info("Wybrane instancje procesów z pakietu o wersji " + sBasePackageVersion + " mogą zostać podniesione do wersji "
                        + sNewPackageVersion);
                return true;
            }
            log.info("*** Niedopuszczalne różnice między warsjami pakietu: " + sBasePackageVersion + " i " + sNewPackageVersion
                    + " ***");
            for (String change : changes) {
                log.info(change.trim());
            }
            log.info("Wybrane instancje procesów z pakietu o wersji " + sBasePackageVersion + " nie powinny być podnoszone do wersji "
                    + sNewPackageVersion);
        } else {
            if (isUpdatePossible) {
                try {
                    // PackageTasks receives the caller's map unchanged together with the parsed
                    // new version.
                    PackageTasks.updateProcessesToVersion(processesMap, Integer.parseInt(sNewPackageVersion));
                    log.info("Wybrane instancje procesów z pakietu o wersji " + sBasePackageVersion + " zostały podniesione do wersji "
                            + sNewPackageVersion);
                    return true;
                } catch (NumberFormatException e) {
                    log.error(e.getMessage(), e);
                    return false;
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    return false;
                }
            }
            log.info("*** Niedopuszczalne różnice między warsjami pakietu: " + sBasePackageVersion + " i " + sNewPackageVersion
                    + " ***");
            for (String change : changes) {
                log.info(change.trim());
            }
            log.info("Wybrane instancje procesów z pakietu o wersji " + sBasePackageVersion + " NIE zostały podniesione do wersji "
                    + sNewPackageVersion);
        }
        return false;
    }

    /**
     * Decides and acts per process definition rather than for the whole batch. Nothing is
     * returned, so each result appears only in the log. One failed update is logged and the loop
     * moves on to the next definition.
     */
    public void updateForDefProcess(List<String> processesDef) {
        // A single query over the whole package serves all definitions in the list; its failure
        // sets openQueryFailed, which keeps every definition refused.
        List<String> procDef = this.getOpenProcessesForPackage(true, null);
        for (String processDef : processesDef) {
            log.info("### Próbuję podnieść procesy dla: '" + processDef + "' z pakietu o wersji: " + sBasePackageVersion + " do wersji: "
                    + sNewPackageVersion + " ###");
            WorkflowProcess baseProcess = basePackage.getWorkflowProcess(processDef);
            WorkflowProcess newProcess = newPackage.getWorkflowProcess(processDef);
            int countOpenProcesses = this.getCountProcesses(procDef, processDef);
            isUpdatePossible(baseProcess, newProcess, countOpenProcesses);
            if (simulation) {
                log.info("*** SYMULACJA ***");
                if (isUpdatePossible) {
                    log.info("Procesy dla: '" + processDef + "' z pakietu o wersji " + sBasePackageVersion
                            + " mogą zostać podniesione do wersji " + sNewPackageVersion);
                } else {
                    log.info("*** Niedopuszczalne różnice dla: '" + processDef + "' między warsjami pakietu: " + sBasePackageVersion
                            + " i " + sNewPackageVersion + " ***");
                    for (String change : changes) {
                        log.info(change.trim());
                    }
                    log.info("Procesy dla: '" + processDef + "' z pakietu o wersji " + sBasePackageVersion
                            + " nie powinny być podnoszone do wersji " + sNewPackageVersion);
                }
            } else {
                if (isUpdatePossible) {
                    try {
                        // Unlike the other entry points, the base version is also parsed to an int
                        // here, so a non-numeric base version fails every definition at this call.
                        PackageTasks.updateAllDefProcessesForToVersion(basePackage.getId(), processDef,
                                Integer.parseInt(sBasePackageVersion), Integer.parseInt(sNewPackageVersion));
                        log.info("Procesy dla: '" + processDef + "' z pakietu o wersji " + sBasePackageVersion
                                + " zostały podniesione do wersji " + sNewPackageVersion);
                    } catch (NumberFormatException e) {
                        log.error(e.getMessage(), e);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                } else {
                    log.info("*** Niedopuszczalne różnice dla: '" + processDef + "' między warsjami pakietu: " + sBasePackageVersion
                            + " i " + sNewPackageVersion + " ***");
                    for (String change : changes) {
                        log.info(change.trim());
                    }
                    log.info("Procesy dla: '" + processDef + "' z pakietu o wersji " + sBasePackageVersion
                            + " NIE zostały podniesione do wersji " + sNewPackageVersion);
                }
            }
            // Clearing here keeps the next definition's log free of this definition's messages.
            changes.clear();
            // each process definition is evaluated on its own
            this.isUpdatePossible = !openQueryFailed;
        }
    }

    /**
     * Runs the checks for one process pair and folds the result into the shared state. The
     * messages are collected locally and copied into changes only when at least one conflict was
     * found. The open-instance rule is applied last.
     */
    private void isUpdatePossible(WorkflowProcess baseProcess, WorkflowProcess newProcess, int countOpenProcesses) {
        List<String> change = new ArrayList<String>();
        // This header is always the first entry, so a size above one means at least one conflict
        // was found.
        change.add("* PROCES: " + baseProcess.getId() + " *");
        log.info("Szukanie konfliktów dla procesu: '" + baseProcess.getId() + "'");
        if (newProcess == null) {
            change.add("-> Brak procesu " + baseProcess.getId() + " w nowym pakiecie");
            isUpdatePossible = false;
        } else if (this.sensitivity.equals("1")) {
            change.addAll(updatePossibilityLow(baseProcess, newProcess, countOpenProcesses));
        } else if (this.sensitivity.equals("2")) {
            change.addAll(updatePossibilityMedium(baseProcess, newProcess, countOpenProcesses));
        } else {
            change.addAll(updatePossibilityHigh(baseProcess, newProcess, countOpenProcesses));
        }
        // Example: header plus "Brak procesu ..." gives size 2, so both lines go into changes;
        // with no conflicts only the header exists and nothing is copied.
        if (change.size() > 1) {
            log.info("Znaleziono konflikty dla procesu: '" + baseProcess.getId() + "'");
            changes.addAll(change);
        } else {
            log.info("Brak konfliktów dla procesu: '" + baseProcess.getId() + "'");
        }
        // This tests the shared flag, so if an earlier process was already refused, the
        // open-instance message is not added for this one.
        if (isUpdatePossible && ifAllClosed && countOpenProcesses > 0) {
            changes.add("Istnieją otwarte procesy dla: '" + baseProcess.getId() + "' w pakiecie o wersji: " + sBasePackageVersion);
            this.isUpdatePossible = false;
        }
    }

    /**
     * High delegates to medium and medium delegates to low, so all three sensitivity levels
     * currently apply exactly the checks of updatePossibilityLow.
     */
    private List<String> updatePossibilityHigh(WorkflowProcess baseProcess, WorkflowProcess newProcess, int countOpenProcesses) {
        List<String> change = new ArrayList<String>();
        change.addAll(updatePossibilityMedium(baseProcess, newProcess, countOpenProcesses));
        return change;
    }

    private List<String> updatePossibilityMedium(WorkflowProcess baseProcess, WorkflowProcess newProcess, int countOpenProcesses) {
        List<String> change = new ArrayList<String>();
        change.addAll(updatePossibilityLow(baseProcess, newProcess, countOpenProcesses));
        return change;
    }

    /**
     * Applies three rules. Every base activity must still exist by id. A variable added in the new
     * version is refused while instances are open. A changed variable type must pass
     * isChangedTypeAllowed. Each violation adds a message and clears isUpdatePossible, and all
     * violations are collected rather than stopping at the first one.
     */
    private List<String> updatePossibilityLow(WorkflowProcess baseProcess, WorkflowProcess newProcess, int countOpenProcesses) {
        List<String> change = new ArrayList<String>();
        List<Activity> baseActivities = baseProcess.getActivities().toElements();
        List<Activity> newActivities = newProcess.getActivities().toElements();
        for (Activity baseActivity : baseActivities) {
            // A removed activity is refused whether or not instances are open; added activities
            // are not checked.
            if (!containsById(newActivities, baseActivity)) {
                change.add("-> Proces '" + baseProcess.getId() + "': W nowej wersji brak zadania: " + baseActivity.getId());
                this.isUpdatePossible = false;
            }
        }
        List<DataField> baseVariables = baseProcess.getDataFields().toElements();
        List<DataField> newVariables = newProcess.getDataFields().toElements();
        // With no open instances, variables added in the new version cannot meet existing instance
        // data, so this rule is skipped.
        if (countOpenProcesses != 0) {
            for (DataField newVariable : newVariables) {
                if (!containsById(baseVariables, newVariable)) {
                    change.add("-> Proces '" + baseProcess.getId() + "': W starej wersji brak zmiennej: " + newVariable.getId()
                            + ", a istnieją otwarte procesy");
                    this.isUpdatePossible = false;
                }
            }
        } else {
            log.info("[INFO] Proces '" + baseProcess.getId() + "': Brak otwartych procesów, dlatego pomijam sprawdzanie "
                    + "dodania zmiennej w nowej wersji pakietu");
        }
        for (DataField newVariable : newVariables) {
            // Non-null only when a base variable with the same id has a different basic type; the
            // value returned is the old type.
            String oldType = containsByType(baseVariables, newVariable);
            String newType = newVariable.getDataType().getDataTypes().getBasicType().getType().toString();
            if (oldType != null) {
                // Runs only for variables whose type actually changed, so isChangedTypeAllowed
                // never sees equal types from here.
                if (!isChangedTypeAllowed(oldType, newType, countOpenProcesses)) {
                    change.add(
                            "-> W wersji: '" + sNewPackageVersion + "' zmienna " + newVariable.getId() + " ma zmieniony typ z: "
                                    + oldType + " na: " + newType);
                    this.isUpdatePossible = false;
                }
            }
        }
        return change;
    }

    /**
     * Rules for a changed variable type. A change away from INTEGER is allowed only with no open
     * instances, STRING to FLOAT is always refused, and every other change is allowed. Examples:
     * INTEGER to STRING with 3 open gives false and with 0 open gives true; STRING to FLOAT gives
     * false; FLOAT to STRING gives true; STRING to INTEGER gives true.
     */
    private boolean isChangedTypeAllowed(String oldType, String newType, int countOpenProcesses) {
        if (oldType.equals("INTEGER")) {
            if (countOpenProcesses == 0) {
                log.info("[INFO] Nastąpiła zmiana typu zmiennej z INTEGER na inną, jednak brak otwartych procesów. Z tego względu "
                        + "dopuszczalna jest ta zmiana.");
                return true;
            }
            return false;
        } else if (oldType.equals("STRING") && newType.equals("FLOAT")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the process definition id of every instance, in any state, belonging to the base
     * package id and base version. The list has one entry per instance, and getCountProcesses
     * relies on that.
     */
    private List<String> getAllProcessesForPackage() {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        List<String> procIds = new ArrayList<String>();
        String sQuery = "";
        sQuery = sQuery + "select * ";
        // The definition key column name comes from NativeDatabase, so the join works with
        // whatever column the current database uses for object ids.
        sQuery = sQuery + "from processes p join processdefinitions pd on (pd." + NativeDatabase.getSharkObjectIdColumnName()
                + "=p.processdefinition) ";
        sQuery = sQuery + "where pd.packageid=? and pd.processdefinitionversion=?";
        try {
            con = DBUtils.connectToDB();
            // If the connection is already closed no query runs and the list stays empty;
            // updateForPackage then skips every process as having no instances.
            if (!con.isClosed()) {
                st = con.prepareStatement(sQuery);
                st.setString(1, basePackage.getId());
                st.setString(2, sBasePackageVersion);
                rs = st.executeQuery();
                while (rs.next()) {
                    // Duplicates are expected here: three instances of definition A give three "A"
                    // entries.
                    procIds.add(rs.getString("processdefinitionid"));
                }
            }
        } catch (Exception e) {
            // On failure the list may be partial or empty, so the update is refused.
            log.error(e.getMessage(), e);
            changes.add("-> Błąd pobierania instancji procesów z bazy danych");
            this.isUpdatePossible = false;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            // The statement is closed before the connection, and in the finally block, so both are
            // released whether the query succeeded or threw.
            DBUtils.closeConnection(con);
        }
        return procIds;
    }
    
    @SuppressWarnings("squid:S888")
    private int getCountProcesses(List<String> procDefIds, String procDefId) {
        int count = 0;
        for (String procDef : procDefIds) {
            if (procDef.equals(procDefId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Like getAllProcessesForPackage, but keeps only instances whose state is one of the three
     * listed codes, which this class treats as open. With allPackage false it also limits the rows
     * to the instance ids in processes, and that list must then be non-null and non-empty.
     */
    private List<String> getOpenProcessesForPackage(boolean allPackage, ArrayList<String> processes) {
        log.info("***Pobieranie procesów dla pakietu: " + basePackage.getId() + " ver: " + sBasePackageVersion + "***");
        // Cleared on every call so openQueryFailed reflects only this query, which
        // updateForDefProcess relies on when it resets the verdict.
        this.openQueryFailed = false;
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        List<String> procIds = new ArrayList<String>();
        String sQuery = "";
        sQuery = sQuery + "select * ";
        sQuery = sQuery + "from processes p join processdefinitions pd on (pd." + NativeDatabase.getSharkObjectIdColumnName()
                + "=p.processdefinition) ";
        sQuery = sQuery + "where pd.packageid=? and pd.processdefinitionversion=?"
                + " and (p.state = '1000000' or p.state = '1000002' or p.state = '1000004')";
        if (!allPackage) {
            // restrict to the given process instances
            StringBuilder sProcesses = new StringBuilder();
            // One placeholder per id, then the trailing comma is removed: three ids give "?,?,?".
            // With an empty list deleteCharAt(-1) throws here, outside the try block.
            for (String process : processes) {
                sProcesses.append("?,");
            }
            sQuery = sQuery + " and p.id in (" + sProcesses.deleteCharAt(sProcesses.length() - 1).toString() + ")";
        }
        log.trace("sQuery: " + sQuery);
        try {
            con = DBUtils.connectToDB();
            if (!con.isClosed()) {
                st = con.prepareStatement(sQuery);
                st.setString(1, basePackage.getId());
                st.setString(2, sBasePackageVersion);
                if (!allPackage) {
                    // Parameters 1 and 2 are the package id and version, so instance ids are bound
                    // from index 3 in list order, matching the placeholders.
                    int index = 3;
                    for (String process : processes) {
                        st.setString(index++, process);
                    }
                }
                rs = st.executeQuery();
                while (rs.next()) {
                    procIds.add(rs.getString("processdefinitionid"));
                }
            }
        } catch (Exception e) {
            // On any failure the error is logged, the rows read so far are returned and the
            // update is refused.
            log.error(e.getMessage(), e);
            changes.add("-> Błąd pobierania otwartych procesów z bazy danych");
            this.openQueryFailed = true;
            this.isUpdatePossible = false;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            DBUtils.closeConnection(con);
        }
        return procIds;
    }

    /**
     * Finds the first field in collection with the same id as elem, comparing ids and types with
     * Objects.equals so nulls do not throw. It returns that field's basic type only when it
     * differs from elem's. Null means the types match or no field has that id, so a caller cannot
     * tell those two cases apart.
     */
    public static String containsByType(List<DataField> collection, DataField elem) {
        for (DataField item : collection) {
            if (Objects.equals(item.getId(), elem.getId())) {
                String itemType = item.getDataType().getDataTypes().getBasicType().getType();
                String elemType = elem.getDataType().getDataTypes().getBasicType().getType();
                if (Objects.equals(itemType, elemType)) {
                    return null;
                }
                // The type returned is the one from collection, which updatePossibilityLow passes
                // as the base version's list.
                return itemType;    //TYPE ERROR
            }
        }
        return null;
    }
    
    /**
     * True when any element of collection has an id equal to elem's id; only ids are compared, not
     * content.
     */
    private static boolean containsById(List<? extends XMLCollectionElement> collection, XMLCollectionElement elem) {
        for(XMLCollectionElement e : collection) {
            if(e.getId().equals(elem.getId())) return true;
        }
        return false;
    }

}
