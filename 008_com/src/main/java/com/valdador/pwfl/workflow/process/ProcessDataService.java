package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableService;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Besides the inherited CRUD operations, it manages field names, descriptions and their per-locale
 * translations.
 */
public interface ProcessDataService extends EditableService<ProcessData, Long> {

    /**
     * Looks up by the same three names that a ProcessData stores. Returns an empty Optional when
     * none matches.
     */
    Optional<ProcessData> findProcessData(String processTypeName, String taskTypeName, String processFieldName);

    /**
     * Returns name (if available), description or empty String for given combination of parameters
     * @param processName
     * @param activityName
     * @param variableName
     * @return nazwa lub opis pola lub pusty string
     */
    String getProcessData(String processName, String activityName, String variableName);

    /**
     * Returns ProcessData list for given variableName
     * @param processFieldName
     */
    List<ProcessData> getProcessDataListForField(String processFieldName);

    /**
     * Zapisuje lub aktualizuje nazwę lub opis pola w tabeli pm_processdata dla danej właściwości procesu
     *
     * @param processName
     * @param activityName
     * @param variableName
     * @param name
     */
    void saveProcessData(String processName, String activityName, String variableName, String name);

    /**
     * Pobiera listę wszystkich tłumaczeń pól (nazwa i opis) dla przekazanego locale
     * w celach obsługi modułu i18n
     *
     * @param locale obiekt Locale
     * @return lista ProcessDataTranslation
     */
    List<ProcessDataTranslation> getProcessDataTranslationsForLocale(Locale locale, String... joins);

    /**
     * Aktualizuje   ProcessDataTranslation dla podanego id
     *
     * @param id                  id processDataTranslation
     * @param processDataTranslation wartość (nazwa fields/label lub description/description)
     */
    void updateProcessDataTranslation(Long id, String processDataTranslation);

    /**
     * Usuwa ProcessDataTranslation o podanym id
     *
     * @param id id ProcessDataTranslation
     */
    void deleteProcessDataTranslation(Long id);

    /**
     * Dodaje ProcessDataTranslation dla podanego ProcessData
     *
     * @param processDataId       przekazanego id ProcessData
     * @param processTranslation przekazanego ProcessDataTranslation
     * @return id nowo utworzonej instancji ProcessDataTranslation
     */
    Long addProcessDataTranslation(Long processDataId, ProcessDataTranslation processTranslation);

    /**
     * Usuwa wszystkie istniejące ProcessDataTranslation dla podanego Locale
     *
     * @param locale obiekt Locale, dla którego usuwane są translacje
     */
    void deleteProcessDataTranslationsForLocale(Locale locale);

    /**
     * Usuwa wszystkie rekordy pm_processdata dla danej definicji procesu
     * @param processDefId
     */
    void deleteProcessDataForProcess(String processDefId);

    /**
     * Find all ProcessData entries by given process definition id
     *
     * @param processDefId process definition id
     * @return list of found ProcessData entries
     */
    List<ProcessData> findProcessDataForProcess(String processDefId);

    /**
     * Takes a primitive long, so unboxing a null Long at the call site throws
     * NullPointerException.
     */
    void deleteProcessData(long id);
}
