/*
 * Builds the grid column for one document class index in the archive search table. The column
 * reads the "idx000" + id field, takes its header from the index name translated for the given
 * locale, and is marked as a float column only for DOUBLE indexes. When a list of displayed names
 * is given, the column is hidden unless its index name is in that list. When locking is needed,
 * the column gets a fixed width; otherwise it gets full flex, so wide tables get a fixed layout
 * and narrow ones stretch.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTableColumn;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("searchDocumentsInArchiveTableColumnBuilder")
public class SearchDocumentsInArchiveTableColumnBuilderImpl implements SearchDocumentsInArchiveTableColumnBuilder {

    @Autowired
    private DocumentClassService documentClassService;


    @Override
    public SearchDocumentsInArchiveTableColumn build(DocumentClassIndex index, boolean needsLocking, Locale locale, List<String> displayedIndexNames) {
        SearchDocumentsInArchiveTableColumn column = new SearchDocumentsInArchiveTableColumn();
        column.setDataIndex(buildDataIndex(index));
        column.setLockable(false);
        column.setText(buildIndexColumnText(index, locale));
        column.setDecimalSeparator(FormUtils.buildDecimalSeparator());
        column.setIsFloatColumn(buildIsFloatColumn(index));
        // With a null or empty list, hidden is left as the column's default, so every index column
        // shows. Otherwise a column is hidden unless its exact index name appears in the list.
        if (!CollectionUtils.isEmpty(displayedIndexNames)) {
            boolean indexFound = displayedIndexNames.stream().anyMatch(displayedIndex -> displayedIndex.equals(index.getName()));
            column.setHidden(!indexFound);
        }

        if (needsLocking) {
            column.setWidth(WidthAndHeight.SEARCH_DOCUMENTS_IN_ARCHIVE_TABLE_INDEX_COLUMN_WIDTH);
        } else {
            column.setFlex(WidthAndHeight.FULL_FLEX);
        }


        return column;
    }

    private String buildDataIndex(DocumentClassIndex index) {
        // Must produce the same name as SearchDocumentsInArchiveTableBuilderImpl.buildFieldName.
        // For example, id 42 gives "idx00042".
        return "idx000" + index.getId().toString();
    }

    private String buildIndexColumnText(DocumentClassIndex index, Locale locale) {
        return documentClassService.getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.NAME, locale);
    }

    /**
     * Only DOUBLE marks the column as float. LONG and every other type give false.
     */
    private Boolean buildIsFloatColumn(DocumentClassIndex index) {
        switch (index.getType()) {
            case DOUBLE:
                return true;
            default:
                return false;
        }
    }

}
