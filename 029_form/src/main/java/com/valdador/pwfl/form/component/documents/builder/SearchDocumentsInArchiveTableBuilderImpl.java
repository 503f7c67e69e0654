/*
 * Builds the grid that lists archive documents matching index search values for one document
 * class. Both entry points load the class's indexes once and use them for three things: the search
 * parameters sent with the query, the store fields, and the grid columns. An index with id N is
 * exposed under the name "idx000" + N in both the fields and the columns, and the extended sort
 * key uses the same name. The extended variant also maps index names to visible index ids and to
 * the sort key, and an unknown name throws IllegalArgumentException. The page size comes from the
 * user and is shared by the grid and its paging toolbar.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTable;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTableColumn;
import com.valdador.pwfl.form.component.toolbar.PagingToolbar;
import com.valdador.pwfl.form.component.toolbar.builder.PagingToolbarBuilder;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.object.ViewConfig;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("searchDocumentsInArchiveTableBuilder")
public class SearchDocumentsInArchiveTableBuilderImpl implements SearchDocumentsInArchiveTableBuilder {

    /**
     * Key under which the document class id is added to the search parameters, next to the
     * per-index entries.
     */
    private static final String DOCUMENT_CLASS_ID_PARAM_NAME = "documentClassId";

    @Autowired
    private PagingToolbarBuilder pagingToolbarBuilder;
    @Autowired
    private SearchDocumentsInArchiveTableColumnBuilder searchDocumentsInArchiveTableColumnBuilder;
    @Autowired
    @Qualifier("archiveDocumentActionsColumnBuilder")
    private TableActionColumnBuilder archiveDocumentActionsColumnBuilder;

    @Autowired
    private FormTranslator formTranslator;


    @Override
    public SearchDocumentsInArchiveTable build(String processId, String activityId, Long documentClassId,
                                               Map<Long, Object> indexes, String userId, Locale locale) {
        List<DocumentClassIndex> documentClassIndexes = buildDocumentClassIndexes(documentClassId);
        Integer pageSize = buildPageSize(userId);

        SearchDocumentsInArchiveTable panel = new SearchDocumentsInArchiveTable();
        panel.setProcessId(processId);
        panel.setActivityId(activityId);
        panel.setSearchParameters(buildSearchParameters(documentClassId, indexes));
        panel.setFields(buildFields(documentClassIndexes));
        panel.setBorder(false);
        panel.setAutoScroll(true);
        panel.setColumnLines(true);
        panel.setViewConfig(buildViewConfig(locale));
        panel.setPageSize(pageSize);
        panel.setBbar(buildPagingToolbar(pageSize, locale));
        panel.setColumns(buildColumns(documentClassIndexes, Collections.emptyList(), locale));
        return panel;
    }

    @Override
    public SearchDocumentsInArchiveTable buildExtendedWindow(String processId, String activityId, Long documentClassId,
                                                             Map<Long, Object> indexes, String sortBy, String sortDirection,
                                                             List<String> displayedIndexNames, String userId, Locale locale) {
        List<DocumentClassIndex> documentClassIndexes = buildDocumentClassIndexes(documentClassId);
        Integer pageSize = buildPageSize(userId);

        SearchDocumentsInArchiveTable panel = new SearchDocumentsInArchiveTable();
        panel.setProcessId(processId);
        panel.setActivityId(activityId);
        panel.setSearchParameters(buildSearchParameters(documentClassId, indexes));
        panel.setDisplayedIndexIds(resolveIndexIdsByNames(displayedIndexNames, documentClassIndexes));
        panel.setFields(buildFields(documentClassIndexes));
        panel.setBorder(false);
        panel.setAutoScroll(true);
        panel.setColumnLines(true);
        panel.setViewConfig(buildViewConfig(locale));
        panel.setPageSize(pageSize);
        panel.setBbar(buildPagingToolbar(pageSize, locale));
        panel.setColumns(buildColumns(documentClassIndexes, displayedIndexNames, locale));
        // A non-blank sortBy is converted from an index name to its field name. For example,
        // "Amount" on an index with id 42 becomes "idx00042". A null or blank sortBy is passed
        // through unchanged.
        panel.setSortBy(StringUtils.isNotBlank(sortBy) ? resolveIndexIdxByName(sortBy, documentClassIndexes) : sortBy);
        panel.setSortDirection(sortDirection);
        return panel;
    }

    private List<DocumentClassIndex> buildDocumentClassIndexes(Long documentClassId) {
        DocumentClassIndexFinder documentClassIndexService = FinderFactory.getDocumentClassIndexFinder();
        return documentClassIndexService.findByDocumentClass(documentClassId);
    }

    /**
     * The same value sets the grid page size and the paging toolbar, so the two agree.
     */
    private Integer buildPageSize(String userId) {
        return FormUtils.buildPageSize(userId);
    }

    /**
     * Example: indexes {7:"abc", 8:"", 9:null} with class 3 give {prefix+"[7]":"abc",
     * "documentClassId":3}. Entries 8 and 9 are dropped.
     */
    private Map<String, Object> buildSearchParameters(Long documentClassId, Map<Long, Object> indexes) {
        Map<String, Object> searchParameters = rebuildIndexes(indexes);
        searchParameters.put(DOCUMENT_CLASS_ID_PARAM_NAME, documentClassId);
        return searchParameters;
    }

    /**
     * Always returns a new, mutable HashMap, even for null or empty input. buildSearchParameters
     * relies on this because it then adds the class id to the map.
     */
    private Map<String, Object> rebuildIndexes(Map<Long, Object> indexes) {
        Map<String, Object> newIndexes = new HashMap<String, Object>();
        if (MapUtils.isNotEmpty(indexes)) {
            for (Long id : indexes.keySet()) {
                Object value = indexes.get(id);

                if (shouldRebuildIndexValue(value)) {
                    newIndexes.put(buildIndexParamName(id), value);
                }
            }
        }
        return newIndexes;
    }

    /**
     * Null values and empty strings are dropped. A whitespace-only string such as " " is kept,
     * because isNotEmpty is used rather than isNotBlank. Non-string values of any kind are kept.
     */
    private boolean shouldRebuildIndexValue(Object value) {
        return value != null && isCorrectStringValue(value);
    }

    private boolean isCorrectStringValue(Object value) {
        if (value instanceof String) {
            return StringUtils.isNotEmpty((String) value);
        }
        return true;
    }

    /**
     * Example: id 15 gives the INDEX_PREFIX name followed by "[15]".
     */
    private String buildIndexParamName(Long id) {
        StringBuffer name = new StringBuffer();
        name.append(DocumentUploadField.INDEX_PREFIX.getName());
        name.append("[");
        name.append(id);
        name.append("]");
        return name.toString();
    }

    /**
     * Fields are the two file id fields followed by one field per index in finder order. Every
     * index field is typed STRING, whatever the index's own type.
     */
    private List<Field> buildFields(List<DocumentClassIndex> indexes) {
        List<Field> fields = new ArrayList<>();
        fields.add(buildFileIdField());
        fields.add(buildEncodedFileIdField());
        for (DocumentClassIndex index : indexes) {
            fields.add(buildField(index));
        }
        return fields;
    }

    private Field buildField(DocumentClassIndex index) {
        Field field = new Field();
        field.setName(buildFieldName(index));
        field.setType(FieldType.STRING.getName());
        return field;
    }

    /**
     * For example, id 42 gives "idx00042". This must match the column dataIndex that
     * SearchDocumentsInArchiveTableColumnBuilderImpl.buildDataIndex produces, or the column will
     * not find its data.
     */
    private String buildFieldName(DocumentClassIndex index) {
        return "idx000" + index.getId().toString();
    }

    private Field buildFileIdField() {
        Field field = new Field();
        field.setName("fileId");
        field.setType(FieldType.INTEGER.getName());
        return field;
    }

    private Field buildEncodedFileIdField() {
        Field field = new Field();
        field.setName("encodedFileId");
        field.setType(FieldType.STRING.getName());
        return field;
    }

    private ViewConfig buildViewConfig(Locale locale) {
        ViewConfig viewConfig = new ViewConfig();
        viewConfig.setEmptyText(buildEmptyText(locale));
        viewConfig.setLoadingText(buildLoadingText(locale));
        viewConfig.setEnableTextSelection(true);
        return viewConfig;
    }

    private String buildEmptyText(Locale locale) {
        return formTranslator.translateMessage(locale, "Brak_dokumentow");
    }

    private String buildLoadingText(Locale locale) {
        return formTranslator.translateMessage(locale, "Wczytywanie");
    }

    private PagingToolbar buildPagingToolbar(Integer pageSize, Locale locale) {
        return pagingToolbarBuilder.build(pageSize, locale);
    }

    /**
     * Columns are the index columns in finder order, then the actions column, then the two hidden
     * file id columns. The locking decision is made once and passed to the index columns and the
     * actions column alike.
     */
    private List<Column> buildColumns(List<DocumentClassIndex> indexes, List<String> displayedIndexNames, Locale locale) {
        boolean needsLocking = buildNeedsLocking(indexes);
        List<Column> columns = new ArrayList<>();

        for (DocumentClassIndex index : indexes) {
            columns.add(buildIndexColumn(index, needsLocking, locale, displayedIndexNames));
        }

        columns.add(buildActionsColumn(needsLocking, locale));
        columns.add(buildFileIdColumn());
        columns.add(buildEncodedFileIdColumn());


        return columns;
    }

    /**
     * True only when the number of indexes is strictly greater than the limit. When true, the
     * actions column is locked and the index columns get a fixed width instead of flex.
     */
    private boolean buildNeedsLocking(List<DocumentClassIndex> indexes) {
        return indexes.size() > FormBuilderConstants.SEARCH_DOCUMENTS_IN_ARCHIVE_TABLE_NEEDS_LOCKING_LIMIT;
    }

    private SearchDocumentsInArchiveTableColumn buildIndexColumn(DocumentClassIndex index, boolean needsLocking, Locale locale, List<String> displayedIndexNames) {
        return searchDocumentsInArchiveTableColumnBuilder.build(index, needsLocking, locale, displayedIndexNames);
    }

    private Column buildActionsColumn(boolean needsLocking, Locale locale) {
        Column column = archiveDocumentActionsColumnBuilder.build(locale);
        column.setLocked(needsLocking);
        return column;
    }

    private Column buildFileIdColumn() {
        Column column = buildBaseFileIdColumn();

        column.setDataIndex("fileId");

        return column;
    }

    private Column buildEncodedFileIdColumn() {
        Column column = buildBaseFileIdColumn();

        column.setDataIndex("encodedFileId");

        return column;
    }

    /**
     * Id columns carry their values in each row but are hidden. They cannot be sorted, shown from
     * the column menu or locked by the user.
     */
    private Column buildBaseFileIdColumn() {
        Column column = new Column();

        column.setSortable(false);
        column.setHidden(true);
        column.setHideable(false);
        column.setLockable(false);

        return column;
    }
    /**
     * Takes the first index whose name equals indexName exactly, case-sensitively. It returns that
     * index's field name, not its id.
     */
    private String resolveIndexIdxByName(String indexName, List<DocumentClassIndex> documentClassIndexes) {
        return documentClassIndexes.stream()
                .filter(index -> indexName.equals(index.getName()))
                .map(this::buildFieldName)
                .findFirst()
                .orElseThrow(
                        () -> new IllegalArgumentException("Index with name '" + indexName + "' was not found"));
    }

    /**
     * Ids come back in the order of the given names, and a repeated name gives a repeated id. A
     * null or empty list gives an empty list, and any unmatched name throws.
     */
    private List<Long> resolveIndexIdsByNames(List<String> displayedIndexNames, List<DocumentClassIndex> documentClassIndexes) {
        if (CollectionUtils.isEmpty(displayedIndexNames)) {
            return Collections.emptyList();
        }
        return displayedIndexNames.stream()
                .map(displayedIndexName -> documentClassIndexes.stream()
                        .filter(index -> index.getName().equals(displayedIndexName))
                        .findFirst()
                        .map(DocumentClassIndex::getId)
                        .orElseThrow(
                                () -> new IllegalArgumentException("Index with name '" + displayedIndexName + "' was not found")))
                .collect(Collectors.toList());
    }
}
