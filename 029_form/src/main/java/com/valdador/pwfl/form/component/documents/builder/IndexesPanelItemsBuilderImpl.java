/*
 * Turns the indexes of one document class into a list of form components, one input field per
 * index, picked by the index's data type. build loads the indexes through the finder from
 * FinderFactory, then sends each one to the field builder for its type. Every item, including the
 * label shown for an unhandled type, then gets the same CSS class and width. A class with no
 * indexes gets a single translated label instead, so the result is never empty.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.component.field.builder.BooleanBuilder;
import com.valdador.pwfl.form.component.field.builder.DateFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.DateTimeFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.NumberFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.label.Label;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("indexesPanelItemsBuilder")
public class IndexesPanelItemsBuilderImpl implements IndexesPanelItemsBuilder {

    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private NumberFieldBuilder numberFieldBuilder;
    @Autowired
    private DateFieldBuilder dateFieldBuilder;
    @Autowired
    private DateTimeFieldBuilder dateTimeFieldBuilder;
    @Autowired
    private ListOfValuesBuilder listOfValuesBuilder;
    @Autowired
    private BooleanBuilder booleanBuilder;

    @Autowired
    private FormTranslator formTranslator;


    @Override
    public List<Component> build(Long documentClassId, Locale locale) {
        List<Component> items = new ArrayList<>();
        List<DocumentClassIndex> indexes = buildDocumentClassIndexes(documentClassId);

        if (CollectionUtils.isNotEmpty(indexes)) {
            for (DocumentClassIndex index : indexes) {
                Component item = buildItem(index, locale);
                items.add(item);
            }
        } else {
            items.add(buildNoIndexesLabel(locale));
        }
        return items;
    }

    private List<DocumentClassIndex> buildDocumentClassIndexes(Long documentClassId) {
        DocumentClassIndexFinder documentClassIndexService = FinderFactory.getDocumentClassIndexFinder();
        return documentClassIndexService.findByDocumentClass(documentClassId);
    }

    /**
     * Each branch passes false as the second argument to its field builder. Whatever the branch
     * makes, the code after the switch styles it the same way.
     */
    private Component buildItem(DocumentClassIndex index, Locale locale) {
        Component item = null;

        switch (index.getType()) {
            case STRING:
                item = textFieldBuilder.build(index, false, locale);
                break;
            // LONG and DOUBLE use the same builder and differ only in the third flag: false for
            // LONG, true for DOUBLE. Both set an empty-string empty value on the
            // ExtendedNumberField before it becomes the item.
            case LONG:
                ExtendedNumberField extendedNumberField = numberFieldBuilder.build(index, false, false, locale);
                extendedNumberField.setEmptyValue("");
                item = extendedNumberField;
                break;
            case DOUBLE:
                ExtendedNumberField extendedNumbereField = numberFieldBuilder.build(index, false, true, locale);
                extendedNumbereField.setEmptyValue("");
                item = extendedNumbereField;
                break;
            case DATE:
                item = dateFieldBuilder.build(index, false, locale);
                break;
            case DATETIME:
                item = dateTimeFieldBuilder.build(index, false, locale);
                break;
            case LIST:
                item = listOfValuesBuilder.build(index, false, locale);
                break;
            case BOOLEAN:
                item = booleanBuilder.build(index, false, locale);
                break;
            // Any type without a case, now or added to the enum later, becomes a translated label
            // rather than null. This keeps the setCls and setWidth calls below from being made on
            // null.
            default:
                item = buildUnsupportedIndexTypeLabel(locale);
                break;
        }

        // This runs after the switch, so even the unsupported-type label gets the index-field
        // class and the fixed index field width.
        item.setCls("index-field");
        item.setWidth(WidthAndHeight.INDEXES_FIELDS_WIDTH);
        return item;
    }

    private Label buildUnsupportedIndexTypeLabel(Locale locale) {
        Label label = new Label();
        label.setText(buildUnsupportedIndexTypeLabelText(locale));
        return label;
    }

    private String buildUnsupportedIndexTypeLabelText(Locale locale) {
        return formTranslator.translateMessage(locale, "Niedozwolony_typ_indeksu");
    }

    /**
     * The no-indexes label gets its own CSS class and no fixed width, because it does not go
     * through buildItem.
     */
    private Label buildNoIndexesLabel(Locale locale) {
        Label label = new Label();
        label.setCls("indexes-form-label");
        label.setText(buildNoIndexesLabelText(locale));
        return label;
    }

    private String buildNoIndexesLabelText(Locale locale) {
        return formTranslator.translateMessage(locale, "Brak_indeksow");
    }
}
