package com.valdador.pwfl.archive;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;
import com.valdador.pwfl.translation.configElements.DocumentClassTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interfejs umożliwia dostęp do istniejących w systemie jednostek klasyfikacyjnych dokumentów oraz ich podstawowa
 * obsługę takich jak modyfikacja czy pobieranie.
 *
 */
public interface DocumentClassService extends BaseFinder<DocumentClass, Long> {

    /**
     * Unlike createDocumentClassIndex, this returns nothing, so a caller that needs the stored
     * state must read it back. Lookups by id, paging and filtering come from BaseFinder and
     * getAll. The two deleteDocumentClass overloads also remove every archive document of the
     * class. The overload taking a name throws AssertException when no class has that name.
     */
    void createDocumentClass(final DocumentClass clazz);

    /**
     * Delete class from Archive, along with all the archive documents
     *
     * PushManager administrator role required.
     *
     * @param className - documentclassname
     * @throws com.talrarex.util.exception.AssertException unless such class exists
     */
    void deleteDocumentClass(final String className);

    /**
     * Delete class from Archive, along with all the archive documents
     *
     * PushManager administrator role required.
     *
     * @param documentClassid - id of the document Class
     */
    void deleteDocumentClass(Long documentClassid);

    /**
     * Dodaje do wybranego dokumentClass index podany jako parametr DocumentClassIndex index
     *
     * Uprawnienia: administrator PushManager
     *
     * @param documentClassId - id documentClass
     * @param index - obiekt DocumentClassIndex
     * @throws com.talrarex.util.exception.AssertException - kiedy documentClassid niepoprawne
     */
    @Deprecated(since = "4.3.36")
    void addIndexToDocumentClass(final Long documentClassId, final DocumentClassIndex index);

    /**
     * Creates a new DocumentClassIndex.
     *
     * PushManager Administrator role required.
     *
     * @param documentClassId the id of the document class.
     * @param classIndex the value attributes of the class index.
     * @return DocumentClassIndex object which properties (eg. id, valueType, description) were changed by the server
     * (e.g. generated original index name.)
     * @see DocumentClassIndexType
     */
    DocumentClassIndex createDocumentClassIndex(final long documentClassId, final DocumentClassIndex classIndex);

    /**
     * Updates a DocumentClassIndex object along with its value, format and dropdown values if present.
     *
     * PushManager Administrator role required.
     *
     * @see DocumentClassIndexType
     * @exception ServiceException when the dictionary name is missing for DICTIONARY index value type
     * @exception ServiceException if there is no DocumentClassIndex with given id
     *
     * @param indexID the id of the document class index.
     * @param index the value attributes of the class index.
     * @return a DocumentClassIndex object with properties (eg. id, valueType, description) set according to actual DB state.
     */
    DocumentClassIndex updateIndexInDocumentClass(final Long indexID, final DocumentClassIndex index);

    /**
     * Removes indeks klasy o podanej nazwie. Jeśli nie znajdzie definicji zadanego pola metoda nic nie zrobi.
     * Czyli nie zgłosi wyjątku. Więc to zależy od programisty co to ma oznaczać.
     *
     * @param id - documentclassindexid jakiego indeksu mamy usunąć
     * @param indexName - imie indeksu dokumentu, który ma być usuniety
     */
    void removeIndexFromDocumentClass(final Long id, final String indexName);

    /**
     * Dodaje akcje do zadanego id DocumentClass
     * Uprawnienia: Administrator PushManager
     *
     * @param documentClassId -- id documentClass, do którego ma być dodana akcja akcja przyjmowane zadane
     * @param action -- obiekt DocumentClassAction, który ma być dodany
     * @throws com.talrarex.util.exception.AssertException -- kiedy id jest nierpoprawne
     */
    void addActionToDocumentClass(final Long documentClassId, final DocumentClassAction action);

    /**
     * @param documentClassname - name of the document class
     * @param fields            - array of possible fields:
     *                          <ul>
     *                          <li> id
     *                          <li> name
     *                          <li> actions
     *                          <li> docs
     *                          <li> displayColumns
     *                          </ul>
     * @return documentclass
     * @throws com.talrarex.util.exception.AssertException - gdy nie ma żadnej takiej klasy lub więcej takich klas
     */
    DocumentClass getDocumentClass(final String documentClassname,
            final String... fields);

    /**
     * @param documentClassId - id dokument klasy poprzez którą szukamy jego ścieżki
     * @return - pełna ścieżka danej klasy
     * @throws com.talrarex.util.exception.BaseException - kiedy nie udało się
     *                                                  uzyskać dostępu do danych
     */
    String getFullPathForDocClass(final Long documentClassId);

    /**
     * @param documentClassId - id documentClass kategorii dokumentu
     * @return katalog dokumentClass
     */
    File getDocumentClassDirectory(final Long documentClassId);

    /**
     * Function to update the document class date<br>
     * Uprawnienia: Administrator PushManager
     *
     * @param documentClass - object whose update requires (object must contain ID)
     * @throws ServiceException when there is no row corresponding with given document class
     */
    void updateDocumentClass(final DocumentClass documentClass);

    /**
     * @param userLogin account login
     * @return a <code>List</code> containing <code>DocumentClass</code>.
     */
    List<DocumentClass> getDocumentClassesForUser(String userLogin);

    /**
     * @param userLogin     account login
     * @param includeClosed whether the result should include document classes, which are marked as closed
     * @return a <code>List</code> containing <code>DocumentClass</code>.
     */
    List<DocumentClass> getDocumentClassesForUser(String userLogin, boolean includeClosed);

    /**
     * @param userLogin     account login
     * @param processDefId the process definition from where we want to upload documents (new or old processes)
     * @param includeClosed whether the result should include document classes, which are marked as closed
     * @return a <code>List</code> containing <code>DocumentClass</code>.
     */
    List<DocumentClass> getDocumentClassesForUserAndProcess(String userLogin, String processDefId, boolean includeClosed);

    /**
     * @param userLogin      account login
     * @param uploadSource   where we initiate the upload
     * @return a <code>List</code> containing <code>DocumentClass</code>.
     */
    List<DocumentClass> getDocumentClassesForUser(final String userLogin, final DocumentUploadSource uploadSource);

    /**
     * Returns classes attached to process with {@code processDefId} ID.
     *
     * @param processDefId - ID of CPP
     * @return classes attached
     */
    List<DocumentClass> getDocumentClassesForProcess(String processDefId);

    /**
     * @param userLogin account login
     * @param processDefId id of process definition
     * @return a <code>List</code> containing <code>DocumentClass</code>.
     */
    List<DocumentClass> getDocumentClassesForUserAndProcess(String userLogin, String processDefId);

    /**
     * Function runs pattern inserted into the document
     * @param ids the <code>DocumentClassIndex</code> metadata is assigned to.
     * @see DocumentClassIndex
     * @return a <code>Map</code> containing patterns to be executed.
     */
    Map<Long, Object> executePatterns(Map<Long, Object> ids);

    /**
     * Zmienia porządek wybranej klasy
     * Uprawnienia: administrator
     * @param id - id docClassu, dla którego zmieniojemy porzadek
     */
    void moveUpDocumentClass(final Long id);

    /**
     * Usuwa indeks o wybranym id
     * Uprawnienia: administrator
     */
    void deleteDocumentClassIndex(Long id);

    /**
     * Podnosi wybrany atrybut klasy o jeden poziom wyzej
     * Uprawnienia: administrator
     */
    void moveUpDocumentClassIndex(final Long id);

    /**
     * Get all document class translations for locale.
     * </b>
     * PushManager administrator role required.
     *
     * @param locale - translations locale
     * @param fields - fields to extract from db entity - optional
     * @return list of DocumentClassTranslation
     */
    List<DocumentClassTranslation> getDocumentClassTranslationsForLocale(final Locale locale, final String... fields);

    /**
     * Delete document class translations for locale.
     * <b>
     * PushManager administrator role required.
     *
     * @param locale - translations locale
     */
    void deleteDocumentClassTranslationsForLocale(final Locale locale);

    /**
     * Delete document class index translations for locale.
     * <b>
     * PushManager administrator role required.
     *
     * @param locale - translations locale
     */
    void deleteDocumentClassIndexTranslationsForLocale(final Locale locale);

    /**
     * Save document class translation.
     * <b>
     * PushManager administrator role required.
     *
     * @param documentClassId - DocumentClass ID for which the translation will be added
     * @param translation     - DocumentClassTranslation which will be added to DB
     * @return ID of inserted translation
     */
    Long addDocumentClassTranslation(final Long documentClassId, final DocumentClassTranslation translation);

    /**
     * Save document class index translation.
     * <b>
     * PushManager administrator role required.
     *
     * @param indexId     - DocumentClassIndex ID for which the translation will be added
     * @param translation - DocumentClassIndexTranslation which will be added to DB
     * @return ID of inserted translation
     */
    Long addDocumentClassIndexTranslation(final Long indexId, final DocumentClassIndexTranslation translation);

    /**
     * Modify document class translation defined by translation identifier.
     * <b>
     * PushManager administrator role required.
     *
     * @param id               - translation record identifier
     * @param translationValue - new translation value
     */
    void updateDocumentClassTranslation(final Long id, final String translationValue);

    /**
     * Modify document class index translation defined by translation identifier.
     * <b>
     * PushManager administrator role required.
     *
     * @param id               - translation record identifier
     * @param translationValue - new translation value
     */
    void updateDocumentClassIndexTranslation(final Long id, final String translationValue);

    /**
     * Delete document class translation defined by translation identifier.
     * <b>
     * PushManager administrator role required.
     *
     * @param id - translation record identifier
     */
    void deleteDocumentClassTranslation(final Long id);

    /**
     * Delete document class index translation defined by translation identifier.
     * <b>
     * PushManager administrator role required.
     *
     * @param id - translation record identifier
     */
    void deleteDocumentClassIndexTranslation(final Long id);

    /**
     * Get document class translation defined by locale and
     * {@link TranslatedFieldType}.
     *
     * @param documentClassId - DocumentClass Id
     * @param translatedFieldType - type of field
     * @return translation value
     */
    String getDocumentClassTranslation(
            final Long documentClassId, final TranslatedFieldType translatedFieldType);

    /**
     * Get document class translation defined by locale and
     * {@link TranslatedFieldType}.
     *
     * @param documentClassId - DocumentClass Id
     * @param translatedFieldType - type of field
     * @param locale - locale
     * @return translation value
     */
    String getDocumentClassTranslation(
            final Long documentClassId, final TranslatedFieldType translatedFieldType, final Locale locale);

    /**
     * Get document class index translation defined by {@link TranslatedFieldType}
     * and current locale.
     *
     * @param indexId - IndexId
     * @param translatedFieldType - type of field
     * @return translation value
     */
    String getDocumentClassIndexTranslation(
            final Long indexId, final TranslatedFieldType translatedFieldType);

    /**
     * Get document class index translation defined by {@link TranslatedFieldType}
     * and given locale.
     *
     * @param indexId - IndexId
     * @param translatedFieldType - type of field
     * @param locale - locale
     * @return translation value
     */
    String getDocumentClassIndexTranslation(
            final Long indexId, final TranslatedFieldType translatedFieldType, final Locale locale);

    /**
     * Walidacja czy obiekt DocumentClassIndex poprawny
     * @param index
     */
    void validateDocumentClassIndexCanBeEdited(final DocumentClassIndex index);

    /**
     * Usuwa wybrana akcje
     * @param id
     */
    void deleteDocumentClassAction(final Long id);

    /**
     * Aktualizuje akcje do klasy dokumentu
     * @param action
     */
    void updateDocumentClassAction(final DocumentClassAction action);

    /**
     * Gets document classes, paged, filtered and sorted.
     *
     */
    CountedResult<DocumentClass> getAll(final Integer start, final Integer limit,
                                        final String filter, final SortDirection sortDirection);

    /**
     * Gets document classes for the given locale, paged, filtered and sorted.
     *
     */
    CountedResult<DocumentClass> getAll(final Locale locale, final Integer start, final Integer limit,
                                        final String filter, final SortDirection sortDirection);

    /**
     * @param login username
     * @param clazz document class
     * @return if user can see this document class
     */
    boolean hasRightsToReadDocumentClass(final String login, final DocumentClass clazz);
}
