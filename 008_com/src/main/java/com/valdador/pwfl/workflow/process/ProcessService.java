package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.List;
import java.util.Map;

/**
 * Serwis udostępniający akcje operująca na procesach wewnątrz systemu.
 */
public interface ProcessService {

    /**
     * Pobiera obiekt zawierający informacje o procesie.
     *
     * @param processId
     *            id procesu
     * @return obiekt procesu zawierającego informacje na jego temat
     */
    Process getProcess(String processId, String... joins);

    /**
     * Metoda do pobrania wszystkich pól z kontekstu procesu.
     *
     * @param processId
     *            id procesu
     * @return kontekst procesu
     */
    Map<String, Object> getProcessContext(String processId);

    /**
     * Metoda do ustawienia wartości pola w kontekście procesu.
     *
     * @param processId
     *            id procesu
     * @param context
     *            nowy kontekst procesu
     */
    void setProcessContext(String processId, Map<String, Object> context);

    /**
     * Metoda do usunięcia procesu.
     *
     * @param processId
     *            id procesu
     */
    void deleteProcess(String processId);

    /**
     * Takes a process definition id, not the process instance id that most methods here take.
     */
    ProcessDefinition getProcessDefinition(String processDefinitionId);

    /**
     * canStart is passed through as given; the per-user list comes from getProcessTypesForUser.
     */
    List<ProcessType> getAllProcessTypes(boolean canStart);

    /**
     * Metoda zwracająca listę definicji procesów dla danego użytkownika.
     *
     * @param user
     * @return List
     */
    List<ProcessType> getProcessTypesForUser(String user);

    /**
     * Metoda zwracająca listę typów aktywności dla procesu.
     *
     * @param processDefId
     * @return lista typów aktywności
     */
    List<ActivityType> getActivityTypes(String processDefId);

    /**
     * Takes a process instance id.
     */
    List<WfParticipant> getParticipantsFromProcess(String processId);

    /**
     * Takes a process definition id and groups its activity types under string keys.
     */
    Map<String, List<ActivityType>> getRoleActivityMap(String processDefId);

    /**
     * Tworzy nową instancję procesu.
     *
     * @param builder
     *            obiekt definiujący dane potrzebne do utworzenia procesu
     * @return id utworzonego procesu
     * @see ProcessBuilderDefinition
     */
    String createProcess(ProcessBuilderDefinition builder);

    /**
     * Tworzy nową instancję procesu i podaje rezultaty tej operacji jako wartość.
     *
     * @param builder
     *            obiekt definiujący dane potrzebne do utworzenia procesu
     * @return rezultat utworzenia procesu
     * @see CreateProcessResult
     */
    CreateProcessResult createProcessWithResult(ProcessBuilderDefinition builder);

    /**
     * Metoda uruchamiająca przekazany proces
     *
     * @param processId
     *            id procesu
     */
    void startProcess(String processId);

    /**
     * Metoda do pobierania wszystkich indeksów z procesu.
     *
     * @param processId
     *            id procesu
     * @return lista wszystkich wartości indeksów
     */
    List<ProcessIndex> getProcessIndexes(String processId);

    /**
     * Metoda usuwająca przekazane procesy.
     *
     * @param processIds
     *            lista identyfikatorów procesów
     */
    void deleteProcesses(List<String> processIds);

    /**
     * Pobiera listę klas dokumentów związanych z daną definicją procesu.
     *
     * @param processDefId
     */
    List<ProcessDocumentClass> getProcessDefDocumentClasses(String processDefId);

    /**
     * Dodaje klasę dokumentów do definicji procesu.
     *
     * @param processDefId
     * @param documentClass
     */
    ProcessDocumentClass addDocClassToProcess(String processDefId, DocumentClass documentClass);

    /**
     * Usuwa przypisanie klasy dokumentów do definicji procesu.
     *
     * @param id
     */
    void deleteDocClassFromProcess(Long id);

    /**
     * Usuwa przypisanie klasy dokumentów do wszystkich procesów.
     *
     * @param documentClassId
     */
    void deleteDocClassFromAllProcesses(Long documentClassId);

    /**
     * Abortuje proces.
     *
     * @param processId
     *            id procesu
     */
    void abort(String processId);

    /**
     * Abortuje proces.
     *
     * @param processId
     *            id procesu
     * @param deleteChildren
     *            określa czy ma zostać przerwane całe drzewo procesu (włączając podprocesy)
     */
    void abort(String processId, boolean deleteChildren);

    /**
     * Takes many process ids at once; unlike abort(String, boolean), it has no flag for
     * subprocesses.
     */
    void abortGroupInElastic(List<String> processIds);

    /**
     * Batch form that takes process definition ids.
     */
    List<ProcessType> getProcessTypesForProcessDefIds(List<String> processDefinitionIds);
}
