/*
 * Builds the paged table shown in a data chooser window for one workflow data field. build first
 * derives a DataChooserDefinition from the activity's extended attributes and the field. That
 * definition supplies the column ids, the column headers and the alignments keyed by header. The
 * column ids drive both the table columns and the filters feature, so columns and filters line up.
 * Texts come from FormTranslator in the activity's language, and one page-size constant is shared
 * by the panel and its bottom paging toolbar.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.panel.WindowDataChooserTable;
import com.valdador.pwfl.form.component.toolbar.PagingToolbar;
import com.valdador.pwfl.form.component.toolbar.builder.PagingToolbarBuilder;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.feature.FiltersFeature;
import com.valdador.pwfl.form.feature.GridFeature;
import com.valdador.pwfl.form.feature.builder.FiltersFeatureBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.ViewConfig;
import com.valdador.pwfl.form.util.object.builder.DataChooserDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered as windowDataChooserTableBuilder, and its collaborators are filled in by Spring field
 * injection.
 */
@Builder("windowDataChooserTableBuilder")
public class WindowDataChooserTableBuilderImpl implements WindowDataChooserTableBuilder {

    @Autowired
    private DataChooserDefinitionBuilder dataChooserDefinitionBuilder;

    @Autowired
    private PagingToolbarBuilder pagingToolbarBuilder;

    @Autowired
    private FiltersFeatureBuilder filtersFeatureBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public WindowDataChooserTable build(ActivityInfo activityInfo, DataField dataField) {
        // The definition is built once and reused for both the columns and the features, so both
        // see the same id list.
        DataChooserDefinition definition = buildDataChooserDefinition(activityInfo, dataField);

        WindowDataChooserTable panel = new WindowDataChooserTable();
        panel.setBorder(false);
        panel.setViewConfig(buildViewConfig(activityInfo));
        // The chooser is identified by the data field's id.
        panel.setDataChooserId(dataField.getId());
        panel.setSelectFirstRecord(true);
        panel.setBbar(buildPagingToolbar(activityInfo));
        panel.setColumns(buildColumns(activityInfo, dataField,
                definition.getChooserElementIds(), definition.getChooserElementNames(),
                definition.getColumnAlignments()));
        // This is the same constant that buildPagingToolbar uses, which keeps the panel's page
        // size and the toolbar's paging in step.
        panel.setPageSize(FormBuilderConstants.WINDOW_DATA_CHOOSER_TABLE_PAGING_SIZE);
        panel.setFeatures(buildFeatures(activityInfo, definition.getChooserElementIds()));
        return panel;
    }

    private DataChooserDefinition buildDataChooserDefinition(ActivityInfo activityInfo, DataField dataField) {
        return dataChooserDefinitionBuilder.build(activityInfo, activityInfo.getExtAttrs(),
                dataField);
    }

    /**
     * The empty and loading texts are translated, and text selection in the rows is enabled.
     */
    private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
        ViewConfig viewConfig = new ViewConfig();
        viewConfig.setEmptyText(buildEmptyText(activityInfo));
        viewConfig.setLoadingText(buildLoadingText(activityInfo));
        viewConfig.setEnableTextSelection(true);
        return viewConfig;
    }

    private String buildEmptyText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Brak_danych");
    }

    private String buildLoadingText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wczytywanie");
    }

    private PagingToolbar buildPagingToolbar(ActivityInfo activityInfo) {
        // The paging toolbar's labels use the activity's locale.
        return pagingToolbarBuilder.build(FormBuilderConstants.WINDOW_DATA_CHOOSER_TABLE_PAGING_SIZE,
                activityInfo.getLocale());
    }

    /**
     * Builds one column per chooser element id, pairing each id with the name at the same index.
     * The names list must be at least as long as the ids list, or get throws
     * IndexOutOfBoundsException; extra names are ignored, and an empty id list yields no columns.
     */
    private List<Column> buildColumns(ActivityInfo activityInfo, DataField dataField,
                                      List<String> chooserElementIds, List<String> chooserElementNames,
                                      Map<String, ColumnAlignment> columnAlignments) {
        List<Column> columns = new ArrayList<>();
        // The field-level alignment is computed once and used for every column that has no entry
        // of its own.
        ColumnAlignment baseColumnAlignment = buildBaseColumnAlignment(dataField);
        for (int i = 0; i < chooserElementIds.size(); i++) {
            String dataIndex = chooserElementIds.get(i);
            String header = chooserElementNames.get(i);
            columns.add(buildColumn(activityInfo, dataIndex, header, baseColumnAlignment, columnAlignments));
        }
        return columns;
    }

    private ColumnAlignment buildBaseColumnAlignment(DataField dataField) {
        String textAlignment = buildTextAlignment(dataField);
        return ColumnAlignment.getByName(textAlignment);
    }

    /**
     * Reads the DC_ALIGN extended attribute of the data field; a null, empty or whitespace-only
     * value falls back to left.
     */
    private String buildTextAlignment(DataField dataField) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        String textAlignment = ExtAttrUtils.getExtAttrValue(extAttrs, "DC_ALIGN");
        if (StringUtils.isBlank(textAlignment)) {
            return "left";
        }
        return textAlignment;
    }

    /**
     * The header is both the column title and the key for its alignment, hidden and hideable
     * settings, while dataIndex links the column to the record field named by the chooser element
     * id.
     */
    private Column buildColumn(ActivityInfo activityInfo,String dataIndex, String header,
                               ColumnAlignment baseColumnAlignment, Map<String, ColumnAlignment> columnAlignments) {
        Column column = new Column();
        column.setAlign(buildColumnAlignment(header, baseColumnAlignment, columnAlignments));
        column.setDataIndex(dataIndex);
        column.setFlex(WidthAndHeight.FULL_FLEX);
        column.setHidden(buildColumnHidden(header));
        column.setHideable(buildColumnHideable(header));
        column.setText(header);
        return column;
    }

    /**
     * Overrides are looked up by header text, not by element id. If the map has an entry for the
     * header Amount, that alignment wins; otherwise the DC_ALIGN-based one applies.
     */
    private ColumnAlignment buildColumnAlignment(String header, ColumnAlignment baseColumnAlignment,
                                                 Map<String, ColumnAlignment> columnAlignments) {
        if (columnAlignments.containsKey(header)) {
            return columnAlignments.get(header);
        }
        return baseColumnAlignment;
    }

    /**
     * A blank header hides the column, and buildColumnHideable returns false for it, so such a
     * column holds data without being offered to the user. Any non-blank header gives a column
     * that is visible and can be hidden.
     */
    private Boolean buildColumnHidden(String header) {
        return StringUtils.isBlank(header);
    }

    private Boolean buildColumnHideable(String header) {
        return !StringUtils.isBlank(header);
    }

    /**
     * The grid gets exactly one feature: the filters feature over the same chooser element ids as
     * the columns.
     */
    private List<GridFeature> buildFeatures(ActivityInfo activityInfo, List<String> chooserElementIds) {
        List<GridFeature> features = new ArrayList<>();
        features.add(buildFiltersFeature(activityInfo, chooserElementIds));
        return features;
    }

    private FiltersFeature buildFiltersFeature(ActivityInfo activityInfo, List<String> chooserElementIds) {
        return filtersFeatureBuilder.build(activityInfo, chooserElementIds);
    }
}
