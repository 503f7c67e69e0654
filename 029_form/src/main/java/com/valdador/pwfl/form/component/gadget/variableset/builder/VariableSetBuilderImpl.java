/*
 * Builds the model of a dynamic table (a grid panel) from a newline-separated list of name=value
 * settings and the activity's current variable values. build reads all settings in one pass into
 * local variables. It then fills the panel's id, title, fields, store rows, columns, grouping,
 * sorting, plugins, tools and height, handing each piece to an injected builder. Store rows come
 * from splitting each column variable's value on ';'. applyFormTemplate is a separate later step
 * that sets header and cell font sizes on a panel that is already built. The class keeps only
 * injected collaborators, so one build leaves no state behind for the next.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.builder.StyledComponentBuilder;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.AutoHeightConfig;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSetColumn;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.constant.CellEditingConfig;
import com.valdador.pwfl.form.constant.FormStyleDefaults;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.data.Data;
import com.valdador.pwfl.form.data.Datum;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.feature.GridFeature;
import com.valdador.pwfl.form.feature.GroupingFeature;
import com.valdador.pwfl.form.feature.GroupingSummaryFeature;
import com.valdador.pwfl.form.feature.builder.GroupingFeatureBuilder;
import com.valdador.pwfl.form.feature.builder.GroupingSummaryFeatureBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.plugin.BufferedRenderer;
import com.valdador.pwfl.form.plugin.CellEditing;
import com.valdador.pwfl.form.plugin.LockableGrid;
import com.valdador.pwfl.form.plugin.Plugin;
import com.valdador.pwfl.form.plugin.builder.BufferedRendererBuilder;
import com.valdador.pwfl.form.plugin.builder.CellEditingBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.Font;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.enumeration.SelectionModelType;
import com.valdador.pwfl.form.util.enumeration.VariableSetConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.DtConf;
import com.valdador.pwfl.form.util.object.DtEvent;
import com.valdador.pwfl.form.util.object.Grouper;
import com.valdador.pwfl.form.util.object.VariableSetSorter;
import com.valdador.pwfl.form.util.object.ViewConfig;
import com.valdador.pwfl.form.util.object.builder.DtConfBuilder;
import com.valdador.pwfl.form.util.object.builder.DtEventBuilder;
import com.valdador.pwfl.form.util.object.builder.GrouperBuilder;
import com.valdador.pwfl.form.util.object.builder.VariableSetSorterBuilder;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.variable.format.DisplayValueBuilder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.VariableType;
import com.valdador.pwfl.xpdl.table.Table;
import com.valdador.pwfl.xpdl.table.TableNotFoundException;
import com.valdador.pwfl.xpdl.table.XpdlTableService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Builds instances of {@link VariableSet}
 */
@Builder("variableSetBuilder")
@Slf4j
public class VariableSetBuilderImpl implements VariableSetBuilder {

    /**
     * Injected by Spring; builds the bottom toolbar, which is only added when build is called with
     * showBottomBar set.
     */
    @Autowired
    private VariableSetBottomToolbarBuilder variableSetBottomToolbarBuilder;

    @Autowired
    private BufferedRendererBuilder bufferedRendererBuilder;

    @Autowired
    private CellEditingBuilder cellEditingBuilder;

    /**
     * Several tool builders share the VariableSetToolBuilder type, so each one is picked by bean
     * name through its qualifier; a wrong qualifier would wire the wrong tool into the header.
     */
    @Autowired
    @Qualifier("autoSizeVariableSetColumnsToolBuilder")
    private VariableSetToolBuilder autoSizeVariableSetColumnsToolBuilder;

    @Autowired
    @Qualifier("resetVariableSetColumnsToolBuilder")
    private VariableSetToolBuilder resetVariableSetColumnsToolBuilder;

    @Autowired
    @Qualifier("maximizeVariableSetToolBuilder")
    private VariableSetToolBuilder maximizeVariableSetToolBuilder;

    @Autowired
    @Qualifier("minimizeVariableSetToolBuilder")
    private VariableSetToolBuilder minimizeVariableSetToolBuilder;

    @Autowired
    @Qualifier("toggleVariableSetToolBuilder")
    private VariableSetToolBuilder toggleVariableSetToolBuilder;

    /**
     * Turns one per-column configuration line into a DtConf; results are grouped by variable id
     * before the columns are built.
     */
    @Autowired
    private DtConfBuilder dtConfBuilder;

    @Autowired
    private DtEventBuilder dtEventBuilder;

    @Autowired
    private GrouperBuilder grouperBuilder;

    @Autowired
    private RowNumbererBuilder rowNumbererBuilder;

    @Autowired
    private VariableSetColumnBuilder variableSetColumnBuilder;

    @Autowired
    private GroupingFeatureBuilder groupingFeatureBuilder;

    @Autowired
    private GroupingSummaryFeatureBuilder groupingSummaryFeatureBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Autowired
    private StyledComponentBuilder styledComponentBuilder;

    @Autowired
    private DisplayValueBuilder displayValueBuilder;

    @Autowired
    private XpdlTableService xpdlTableService;

	/**
	 * Parses sorter lines; grouper-derived sorters are put in front of the parsed ones in build.
	 */
	@Autowired
	private VariableSetSorterBuilder variableSetSorterBuilder;

    /**
     * The expand and collapse group tools are only added when at least one grouper is configured.
     */
    @Autowired
    @Qualifier("expandGroupsVariableSetToolBuilder")
    private VariableSetToolBuilder expandGroupsVariableSetToolBuilder;

    @Autowired
    @Qualifier("collapseGroupsVariableSetToolBuilder")
    private VariableSetToolBuilder collapseGroupsVariableSetToolBuilder;

    /**
     * Builds and returns ready-to-use instance of {@link VariableSet}
     * that represents AdapterWF dynamic table.
     *
     * @param activityInfo Object containing information crucial
     *                     to build the instance of the variable set.
     * @param extAttrValue Value of the ExtendedAttribute for at least
     *                     one of the dynamic table's fields.
     *                     This ExtendedAttributeValue contains
     *                     information crucial to build the instance
     *                     of the variable set.
     * @param editable     Whether the resulting variable set should be editable.
     * @param showBottomBar Whether the built variable set should contain
     *                      a bottom toolbar.
     * @return Ready-to-use instance of {@link VariableSet}
     * that represents AdapterWF dynamic table.
     */
    @Override
    public VariableSet build(ActivityInfo activityInfo, String extAttrValue, boolean editable, boolean showBottomBar, int variableSetNo) {
        // Values set here are defaults; some of them (collapsible, collapsed, stateful, height)
        // may be overwritten by configuration lines in the loop below or by the auto-height block
        // at the end.
        VariableSet panel = new VariableSet();
        panel.setVariableSetId(buildVariableSetId(variableSetNo));
        panel.setProcessId(activityInfo.getProcessId());
        panel.setActivityId(activityInfo.getActivityId());
        panel.setProcessDefId(activityInfo.getProcessDefId());
        panel.setFrame(true);
        panel.setBorder(true);
        panel.setCls("variable-set dvnt-table-border");
        panel.setColumnLines(true);
        panel.setCollapsible(true);
        panel.setCollapseFirst(false);
        panel.setHideCollapseTool(true);
        panel.setColumnWidth(WidthAndHeight.FULL_COLUMN_WIDTH);
        panel.setHeight(WidthAndHeight.DEFAULT_VARIABLE_SET_HEIGHT);
        panel.setSelType(SelectionModelType.CELL);
        panel.setViewConfig(buildViewConfig(activityInfo));
        panel.setStoreId(buildStoreId(variableSetNo));
        panel.setStateful(true);
        panel.setEditable(editable);
        panel.setOperationInProgressMessage(buildOperationInProgressMessage(activityInfo));
        panel.setAutoHeight(false); // By default variableSets will not auto height based on rows, nor need configuration

        // Until a table id line is seen, the id is the same string as the variable set id, for
        // example "variable_set_3" for variableSetNo 3, and the title translation key is just the
        // number "3".
        String id = buildDefaultId(variableSetNo);
        String translationKey = String.valueOf(variableSetNo);
        String defaultTitle = "";
        List<DataField> dataFields = new ArrayList<>();
        // HashMultimap keeps every DtConf for a variable but does not keep insertion order, and it
        // drops a second entry equal to one already stored under the same key.
        Multimap<String, DtConf> dtConfColumns = HashMultimap.create();
        List<DtEvent> dtEvents = new ArrayList<>();
        List<Grouper> groupers = new ArrayList<>();
        // Zero means unset for the heights; buildMinHeight and buildMaxHeight raise configured
        // values to the allowed floor, but a bound that is never configured stays 0.
        Boolean autoHeight = false;
        Integer minHeight = 0;
        Integer maxHeight = 0;
        Boolean showDeleteConfirmation = false;
        Integer clicksToEdit = CellEditingConfig.CLICKS_TO_EDIT;
        Boolean hideRowNumber = false;
        Boolean columnsFilters = false;
        // Stays null unless configured, so the panel gets no fill position by default.
        Integer dtButtonsFillPosition = null;
        List<VariableSetSorter> sorters = new ArrayList<>();

        // Each line is split at the first '=' only, so a value may itself contain '='; options
        // that read oneExtAttrSplit[1] need an '=' on their line, or the index access throws.
        for (String oneExtAttr : extAttrValue.split("\n")) {
            String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
            String oneExtAttrName = oneExtAttrSplit[0];
            // The switch key is the whole name part, so which option a line selects is decided by
            // VariableSetConfig from that text alone.
            switch (VariableSetConfig.getConfigOption(oneExtAttrName)) {
                case DT_TABLE_ID:
                    // The configured table id replaces the default id and also becomes the title
                    // translation key.
                    id = String.valueOf(oneExtAttrSplit[1]);
                    translationKey = id;
                    break;
                case COLUMN:
                    // For column lines the name part itself is the variable id and any value is
                    // ignored; variables the activity does not declare are skipped with a warning,
                    // so columns follow the order of the remaining lines.
                    if (activityInfo.getDataFields().containsElement(oneExtAttrName)) {
                        DataField dataField = activityInfo.getDataFields().getDataField(oneExtAttrName);
                        dataFields.add(dataField);
                    } else {
                        log.warn("Nie zbudowano kolumny o identyfikatorze " + oneExtAttrName);
                    }
                    break;
                case DT_COLLAPSIBLE:
                    panel.setCollapsible(buildCollapsible(oneExtAttrSplit[1]));
                    break;
                case DT_COLLAPSED:
                    panel.setCollapsed(buildCollapsed(oneExtAttrSplit[1]));
                    break;
                case DT_STATEFUL:
                    panel.setStateful(buildStateful(oneExtAttrSplit[1]));
                    break;
                case DT_CONF:
                    String oneExtAttrValue = oneExtAttrSplit[1];
                    DtConf dtConf = buildDtConf(oneExtAttrName, oneExtAttrValue);
                    // The DtConf decides its own variable id, which is the key later used to find
                    // the settings for each column.
                    dtConfColumns.put(dtConf.getVariableId(), dtConf);
                    break;
                case DT_EVENT:
                    dtEvents.add(buildDtEvent(oneExtAttrName, oneExtAttrSplit[1]));
                    break;
                case DT_GROUPER:
                    groupers.add(buildGrouper(oneExtAttrName, oneExtAttrSplit[1]));
                    break;
                case DT_TABLE_NAME:
                    panel.setOriginalName(oneExtAttrSplit[1]);
                    // The table name is both the stored original name and the fallback title used
                    // when no translation is found.
                    defaultTitle = new String(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_AUTO_HEIGHT:
                    autoHeight = buildAutoHeight(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_MIN_HEIGHT:
                    minHeight = buildMinHeight(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_MAX_HEIGHT:
                    maxHeight = buildMaxHeight(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_SHOW_DELETE_CONFIRMATION:
                    showDeleteConfirmation = Boolean.parseBoolean(oneExtAttrSplit[1]);
                    break;
                case DT_CLICKS_TO_EDIT:
                    // Integer.valueOf throws NumberFormatException on non-numeric text; the value
                    // set here may still be replaced by the global table setting below.
                    clicksToEdit = Integer.valueOf(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_HIDE_ROW_NUMBER:
                    hideRowNumber = Boolean.parseBoolean(oneExtAttrSplit[1]);
                    break;
                case DT_TABLE_COLUMNS_FILTERS:
                    columnsFilters = Boolean.parseBoolean(oneExtAttrSplit[1]);
                    break;
                case DT_BUTTONS_FILL_POSITION:
                    dtButtonsFillPosition = Integer.valueOf(oneExtAttrSplit[1]);
                break;
				case DT_SORTER:
					sorters.add(variableSetSorterBuilder.build(oneExtAttrName, oneExtAttrSplit[1]));
					break;
                default:
            }
        }
        // These setters run after the loop because the table id, title and column list are only
        // final once every line has been read.
        panel.setId(id);
        panel.setTitle(buildTitle(activityInfo, variableSetNo, translationKey, defaultTitle));
        panel.setStateId(buildStateId(activityInfo, id));
        // Example: columns b, A and c give the connection string "A;b;c".
        panel.setDtButtonVariableSetConnection(buildDtButtonVariableSetConnection(dataFields));
        panel.setFields(buildFields(dataFields));
        log.info("Building variable set number [" + variableSetNo + "] title [" + panel.getTitle() + "].");
        // Store rows are built from the activity's current values; editable decides whether
        // username values are turned into display text.
        panel.setStoreData(buildStoreData(activityInfo, dataFields, editable));
        // Grouping and per-column settings are passed to every column, and the row numberer is put
        // in front of them.
        panel.setColumns(buildColumns(activityInfo, dataFields, dtConfColumns, id, editable, hideRowNumber, groupers));
        panel.setDtEvents(dtEvents);
        panel.setStoreGroupers(groupers);
        panel.setFeatures(buildFeatures(activityInfo, groupers));
        panel.setShowDeleteConfirmation(showDeleteConfirmation);
        panel.setDtButtonsFillPosition(dtButtonsFillPosition);
        panel.setColumnsFilters(columnsFilters);
		// Each grouper also becomes a sorter on the same property and direction, so rows are
		// ordered to match the groups.
		List<VariableSetSorter> grouperSorters = groupers.stream()
				.map(grouper -> new VariableSetSorter(grouper.getProperty(), grouper.getDirection()))
				.toList();
		// Inserted at index 0 so grouping sorts come first; for example, a grouper on A and a
		// configured sorter on B give the store sorters [A, B].
		sorters.addAll(0, grouperSorters);
		panel.setStoreSorters(sorters);
        // Only when a package version is known, a clicks-to-edit value on the global table of the
        // same id replaces the configured or default value; a missing table leaves it as it was.
        try {
            if (activityInfo.getPackageVersion() != null) {
                org.enhydra.shark.xpdl.elements.Package processPackage = XpdlPackageManager.getInstance().getPackage(
                    activityInfo.getPackageId(),
                    activityInfo.getPackageVersion()
                    );
                Table globalTable =
                        xpdlTableService.getGlobalTable(id, activityInfo.getProcessDefId(), LocaleContextHolder.getLocale(), processPackage);
                if (globalTable.getClicksToEdit() != null) {
                    clicksToEdit = globalTable.getClicksToEdit();
                }
            }
        } catch (TableNotFoundException e){
            // no global table, the configured clicks to edit stay
        }
        // Plugins are built only after clicksToEdit is final, because the cell editing plugin
        // takes that value.
        panel.setPlugins(buildPlugins(editable, clicksToEdit));
        List<Tool> tools = new LinkedList<>();
        // The mobile form gets only the toggle tool; every other fragment gets the full tool set.
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE){
            tools.add(buildToggleVariableSetTool(activityInfo, id));
        }else {
            tools.addAll(buildTools(activityInfo, id, CollectionUtils.isNotEmpty(groupers)));
        }
        panel.setTools(tools);
        // The bottom toolbar gets editable as its third argument, which buildBottomBar passes on
        // as defaultButtons.
        if (showBottomBar) {
            panel.setBbar(buildBottomBar(activityInfo, id, editable));
        }
        if(editable){
            // Added after setPlugins, so the locking plugin comes on top of the buffered renderer
            // and cell editing plugins.
            panel.addPlugin(new LockableGrid());
        }
        if (autoHeight) {
            // Bounds are only checked when auto height is on; for example min 300 and max 200
            // throws, while unset bounds (both 0) count as equal.
            if(maxHeight < minHeight) {
            	throw new IllegalArgumentException("MaxHeight can not be less than minHeight");
            }
            if(maxHeight.equals(minHeight)) {
            	// With equal bounds there is nothing to grow into, so a fixed height is used and
            	// no auto-height config is set.
            	panel.setHeight(minHeight);
            } else {
	            // The panel starts at its minimum height, and the auto-height config lets it grow
	            // up to maxHeight.
	            panel.setHeight(minHeight);
	            panel.setAutoHeightConfig(AutoHeightConfig.builder()
	                    .autoHeight(true)
	                    .minHeight(minHeight)
	                    .maxHeight(maxHeight)
	                    .build());
            }
        }
        return panel;
    }

    private boolean buildAutoHeight(String autoHeight) {
        return Boolean.parseBoolean(autoHeight);
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text; values under the floor
     * are raised to the floor without a warning.
     */
    private Integer buildMinHeight(String minHeight) {
        Integer parsedMinHeight = Integer.parseInt(minHeight);
        if(parsedMinHeight < WidthAndHeight.DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT) {
        	parsedMinHeight = WidthAndHeight.DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT;
        }
        return parsedMinHeight;
    }

    /**
     * Unlike the minimum, a maximum under the floor is logged as a warning before it is raised to
     * the floor.
     */
    private Integer buildMaxHeight(String maxHeight) {
        Integer parsedMaxHeight = Integer.parseInt(maxHeight);
        if(parsedMaxHeight < WidthAndHeight.DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT) {
        	log.warn("MaxHeight must be greater than "+WidthAndHeight.DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT);
        	return WidthAndHeight.DEFAULT_VARIABLE_SET_MIN_MAX_HEIGHT;
        }
        return parsedMaxHeight;
    }

    /**
     * The default table id and the variable set id are the same string, so a panel without a table
     * id line uses its variable set id as its id.
     */
    private String buildDefaultId(int variableSetNo) {
        return buildVariableSetId(variableSetNo);
    }

	private String buildVariableSetId(int variableSetNo) {
		return "variable_set_" + String.valueOf(variableSetNo);
	}

	/**
	 * The loading text is translated for the activity, and text selection is turned on in the grid
	 * view.
	 */
	private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
        ViewConfig viewConfig = new ViewConfig();
        viewConfig.setLoadingText(buildLoadingText(activityInfo));
        viewConfig.setEnableTextSelection(true);
        return viewConfig;
    }

    private String buildLoadingText(ActivityInfo activityInfo) {
        // The second argument is a message key handed to the translator; the shown text is
        // whatever that key resolves to.
        return formTranslator.translateMessage(activityInfo, "Wczytywanie");
    }

    /**
     * The translator gets the number, the key (table id or number) and the configured name, which
     * serves as the fallback.
     */
    private String buildTitle(ActivityInfo activityInfo, int variableSetNo, String variableSetId, String defaultTitle) {
        return formTranslator.translateVariableSetTitle(activityInfo, variableSetNo, variableSetId, defaultTitle);
    }

    /**
     * Example: variableSetNo 2 gives "data_dynamic_tabel_div_2_JsonStore".
     */
    private String buildStoreId(int variableSetNo) {
        return "data_dynamic_tabel_div_" + variableSetNo + "_JsonStore";
    }

    /**
     * The buffered renderer is always the first plugin; cell editing is only added for editable
     * tables.
     */
    private List<Plugin> buildPlugins(boolean editable, Integer clicksToEdit) {
        List<Plugin> plugins = new ArrayList<>();
        plugins.add(buildBufferedRendererPlugin());
        if (editable) {
            plugins.add(buildCellEditingPlugin(clicksToEdit));
        }
        return plugins;
    }

    private BufferedRenderer buildBufferedRendererPlugin() {
        return bufferedRendererBuilder.build();
    }

    private CellEditing buildCellEditingPlugin(Integer clicksToEdit) {
        return cellEditingBuilder.build(clicksToEdit);
    }

    private String buildOperationInProgressMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_wykonywanie_operacji");
    }

    private Toolbar buildBottomBar(ActivityInfo activityInfo, String id, boolean defaultButtons) {
        return variableSetBottomToolbarBuilder.build(activityInfo, id, defaultButtons);
    }

    private Boolean buildCollapsible(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    private Boolean buildCollapsed(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    private Boolean buildStateful(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    private DtConf buildDtConf(String oneExtAttrName, String oneExtAttrValue) {
        return dtConfBuilder.build(oneExtAttrName, oneExtAttrValue);
    }

    private DtEvent buildDtEvent(String definition, String handler) {
        return dtEventBuilder.build(definition, handler);
    }

    private Grouper buildGrouper(String grouperDefinition, String property) {
        return grouperBuilder.build(grouperDefinition, property);
    }

    /**
     * Example: process definition P, activity definition A and id T give "state_id_P_A_T", so
     * saved grid state is kept apart per process, activity and table.
     */
    private String buildStateId(ActivityInfo activityInfo, String id) {
        StringBuffer stateId = new StringBuffer();
        stateId.append("state_id_");
        stateId.append(activityInfo.getProcessDefId());
        stateId.append("_");
        stateId.append(activityInfo.getActivityDefId());
        stateId.append("_");
        stateId.append(id);
        return stateId.toString();
    }

    /**
     * Ids are sorted without regard to case, so the same set of columns gives the same string
     * whatever their configured order.
     */
    private String buildDtButtonVariableSetConnection(List<DataField> dataFields) {
        List<String> variableIds = new ArrayList<>();
        for (DataField dataField : dataFields) {
            variableIds.add(dataField.getId());
        }
        Collections.sort(variableIds, String.CASE_INSENSITIVE_ORDER);
        return StringUtils.join(variableIds, ";");
    }

    private List<com.valdador.pwfl.form.data.Field> buildFields(List<DataField> dataFields) {
        List<com.valdador.pwfl.form.data.Field> fields = new ArrayList<>();
        for (DataField dataField : dataFields) {
            fields.add(buildField(dataField));
        }
        return fields;
    }

    /**
     * Every field gets the "Y-m-d" date format, but only date fields are typed as dates.
     */
    private com.valdador.pwfl.form.data.Field buildField(DataField dataField) {
        com.valdador.pwfl.form.data.Field field = new com.valdador.pwfl.form.data.Field();
        field.setDateFormat("Y-m-d");
        field.setName(dataField.getId());
        field.setType(buildFieldType(dataField));
        field.setDefaultValue(buildFieldDefaultValue(dataField));
        return field;
    }

    private String buildFieldType(DataField dataField) {
        // DATE and DATETIME variables become date fields; every other variable type is stored as a
        // string.
        switch (VariableType.getVariableType(dataField)) {
            case DATE:
            case DATETIME:
                return FieldType.DATE.getName();
            default:
                return FieldType.STRING.getName();
        }
    }

    private Object buildFieldDefaultValue(DataField dataField) {
        // Numeric variables default to zero; other types have no default. The same values fill
        // empty cells in buildVariableSetDefaultValue.
        switch (VariableType.getVariableType(dataField)) {
            case FLOAT:
                return 0.0;
            case INTEGER:
                return 0;
            default:
                return null;
        }
    }

    private Data buildStoreData(ActivityInfo activityInfo, List<DataField> dataFields, boolean isEditable) {
        Data data = new Data();
        data.setItems(buildStoreDataItems(activityInfo, dataFields, isEditable));
        return data;
    }

    /**
     * One row per index, up to the longest split value; if no column has a value, the store stays
     * empty.
     */
    private List<Datum> buildStoreDataItems(ActivityInfo activityInfo, List<DataField> dataFields, boolean isEditable) {
        List<Datum> items = new ArrayList<>();
        if (shouldBuildStoreData(activityInfo, dataFields)) {
            Map<String, String[]> values = buildVariableSetValues(activityInfo, dataFields, isEditable);
            int longestValue = buildLongestValue(values);
            for (int i = 0; i < longestValue; i++) {
                items.add(buildStoreDatum(dataFields, values, i));
            }
        }
        return items;
    }

    /**
     * Returns true as soon as one column variable has a non-blank value; the cast means each
     * context value must be a String or null.
     */
    private boolean shouldBuildStoreData(ActivityInfo activityInfo, List<DataField> dataFields) {
        Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        for (DataField dataField : dataFields) {
            String variableValue = (String) activityCtxMap.get(dataField.getId());
            if (StringUtils.isNotBlank(variableValue)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String[]> buildVariableSetValues(ActivityInfo activityInfo, List<DataField> dataFields, boolean isEditable) {
        Map<String, String[]> values = new HashMap<>();
        Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        for (DataField dataField : dataFields) {
            // Split with -1 limit in order not to omit the trailing empty strings in the split result array
            String[] valueSplit = buildVariableSetSplitValue(activityCtxMap, dataField);
            values.put(dataField.getId(), getValues(valueSplit, dataField.getExtendedAttributes(), isEditable));
        }
        return values;
    }

    /**
     * Usernames are turned into display values only for read-only tables, so editable tables keep
     * the raw values the editors write back.
     */
    private String[] getValues(String[] values, ExtendedAttributes extAttrs, boolean isEditable) {
        if (!isEditable && ExtAttrUtils.hasExtAttr(extAttrs, "EXTYPE", "USERNAME")) {
            return Stream.of(values).map(displayValueBuilder::buildUsernameExtype).toArray(String[]::new);
        }
        return values;
    }

    /**
     * A blank value is replaced by the type default ("0", "0.0" or ""); the SUBTYPE attribute is
     * read only for the log line.
     */
    private String[] buildVariableSetSplitValue(Map<?, ?> activityCtxMap, DataField dataField) {
        log.info("Building variable [{}]", dataField.getId());
        String ctxValue = (String) activityCtxMap.get(dataField.getId());
        String value = StringUtils.isNotBlank(ctxValue) ? ctxValue : buildVariableSetDefaultValue(dataField);
        ExtendedAttribute attribute = dataField.getExtendedAttributes().getFirstExtendedAttributeForName("SUBTYPE");
        String type = attribute == null ? " " : attribute.getVValue();
        log.info("Variable [" + dataField.getId() + "] type [" + type + "] of variable set, values [" + value + "].");
        // Example: "1;2;" gives ["1", "2", ""], three rows, and "" gives [""], one row.
        return value.split(";", -1);
    }

    private String buildVariableSetDefaultValue(DataField dataField) {
        Object value = buildFieldDefaultValue(dataField);
        return value == null ? "" : value.toString();
    }

    /**
     * Returns 0 for an empty map, which gives no rows.
     */
    private int buildLongestValue(Map<String, String[]> values) {
        int longestValue = 0;
        for (String[] valueSplit : values.values()) {
            int currentValue = valueSplit.length;
            if (currentValue > longestValue) {
                longestValue = Integer.valueOf(currentValue);
            }
        }
        return longestValue;
    }

    /**
     * Example: A = "1;2;3" and B = "x" give three rows: (1, x), (2, ""), (3, "").
     */
    private Datum buildStoreDatum(List<DataField> dataFields, Map<String, String[]> values, int index) {
        Datum datum = new Datum();
        for (DataField dataField : dataFields) {
            String variableId = dataField.getId();
            String value = buildStoreDatumValue(values.get(variableId), index);
            datum.put(variableId, value);
        }
        return datum;
    }

    /**
     * Shorter columns are padded with empty strings so every row has a key for each column.
     */
    private String buildStoreDatumValue(String[] valueSplit, int index) {
        if (valueSplit.length > index) {
            return valueSplit[index];
        }
        return "";
    }

    private List<Column> buildColumns(ActivityInfo activityInfo, List<DataField> dataFields,
                                      Multimap<String, DtConf> dtConfColumns, String tableId,
                                      boolean editable, boolean hideRowNumber, List<Grouper> groupers) {
        List<Column> columns = new ArrayList<>();
        columns.add(buildRowNumbererColumn(tableId, hideRowNumber));
        for (DataField dataField : dataFields) {
            columns.add(buildColumn(activityInfo, dataField, dtConfColumns, editable, groupers));
        }
        return columns;
    }

    /**
     * A hidden row numberer is still built rather than left out, so it stays at column index 0 and
     * its id stays "<tableId>_row_numberer".
     */
    private RowNumberer buildRowNumbererColumn(String tableId, boolean hideRowNumber) {
        RowNumberer column = rowNumbererBuilder.build();
        column.setId(buildRowNumbererId(tableId));
        column.setText("");
        if (hideRowNumber){
            column.setHidden(true);
        }
        return column;
    }

    private String buildRowNumbererId(String tableId) {
        return tableId + "_row_numberer";
    }

    private VariableSetColumn buildColumn(ActivityInfo activityInfo, DataField dataField,
                                   Multimap<String, DtConf> dtConfColumns, boolean editable, List<Grouper> groupers) {
        // The multimap is passed as a map from variable id to its collection of DtConf entries.
        return variableSetColumnBuilder.build(activityInfo, dataField, dtConfColumns.asMap(), editable, groupers);
    }

    /**
     * At most one grouping feature is added: the summary variant when any grouper has
     * aggregations, the plain one otherwise, and none without groupers.
     */
    private List<GridFeature> buildFeatures(ActivityInfo activityInfo, List<Grouper> groupers) {
        List<GridFeature> features = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(groupers)) {
            boolean hasAggregations = groupers.stream().anyMatch(grouper -> CollectionUtils.isNotEmpty(grouper.getAggregations()));
            if (hasAggregations) {
                features.add(buildGroupingSummaryFeature(activityInfo));
            } else {
                features.add(buildGroupingFeature(activityInfo));
            }
        }
        return features;
    }

    private GroupingFeature buildGroupingFeature(ActivityInfo activityInfo) {
        return groupingFeatureBuilder.build(activityInfo);
    }

    private GroupingSummaryFeature buildGroupingSummaryFeature(ActivityInfo activityInfo) {
        return groupingSummaryFeatureBuilder.build(activityInfo);
    }

    /**
     * The five standard tools are always added in this order, and the group tools follow only when
     * groupTools is true.
     */
    private List<Tool> buildTools(ActivityInfo activityInfo, String id, boolean groupTools) {
        List<Tool> tools = new ArrayList<>();
        tools.add(buildAutoSizeVariableSetColumnsTool(activityInfo, id));
        tools.add(buildResetVariableSetColumnsTool(activityInfo, id));
        tools.add(buildMaximizeVariableSetTool(activityInfo, id));
        tools.add(buildMinimizeVariableSetTool(activityInfo, id));
        tools.add(buildToggleVariableSetTool(activityInfo, id));
        if (groupTools) {
            tools.add(expandGroupsVariableSetToolBuilder.build(activityInfo, id));
            tools.add(collapseGroupsVariableSetToolBuilder.build(activityInfo, id));
        }
        return tools;
    }

    private Tool buildAutoSizeVariableSetColumnsTool(ActivityInfo activityInfo, String id) {
        return autoSizeVariableSetColumnsToolBuilder.build(activityInfo, id);
    }

    private Tool buildResetVariableSetColumnsTool(ActivityInfo activityInfo, String id) {
        return resetVariableSetColumnsToolBuilder.build(activityInfo, id);
    }

    private Tool buildMaximizeVariableSetTool(ActivityInfo activityInfo, String id) {
        return maximizeVariableSetToolBuilder.build(activityInfo, id);
    }

    private Tool buildMinimizeVariableSetTool(ActivityInfo activityInfo, String id) {
        return minimizeVariableSetToolBuilder.build(activityInfo, id);
    }

    private Tool buildToggleVariableSetTool(ActivityInfo activityInfo, String id) {
        return toggleVariableSetToolBuilder.build(activityInfo, id);
    }

    @Override
    public VariableSet buildToHistory(ActivityInfo activityInfo, String extAttrValue, int variableSetNo) {
        // A history view is always read-only and always shows the bottom bar, which is then built
        // without default buttons.
        return build(activityInfo, extAttrValue, false, true, variableSetNo);
    }

    @Override
    public VariableSet applyFormTemplate(VariableSet variableSet, Item rawItem) {
        // Missing template parts are filled in first, so the font and both sizes fall back to
        // FormStyleDefaults.
        Item item = snapshotWithDefaults(rawItem);
        Font font = item.getFont();
        if (font != null) {
            Integer headerFont = font.getHeaderFontSize();
            Integer cellFont = font.getCellFontSize();

            if (headerFont != null) {
                // The header size goes on every column, including the row numberer at index 0.
                variableSet.getColumns().forEach(column -> setFontSize(column, headerFont));
            }

            if (cellFont != null) {
                // The cell size goes on a new style set on the view config, replacing any style
                // that was set there before.
                CSSStyle style = new CSSStyle();
                style.setFontSize(cellFont);
                variableSet.getViewConfig().setStyle(style);
            }
        }
        return variableSet;
    }

    private Item snapshotWithDefaults(Item item) {
        // A null item becomes an empty Item, and withFont returns it with a font whose missing
        // sizes are filled in.
        Item resultItem = ObjectUtils.defaultIfNull(item, new Item());
        Font font = snapshotWithDefaults(resultItem.getFont());
        return resultItem.withFont(font);
    }

    private Font snapshotWithDefaults(Font font) {
        // Each size falls back to its default only when null; sizes that are already set are kept.
        Font resultFont = ObjectUtils.defaultIfNull(font, new Font());
        return resultFont.withCellFontSize(ObjectUtils.defaultIfNull(resultFont.getCellFontSize(), FormStyleDefaults.CELL_FONT_SIZE))
            .withHeaderFontSize(ObjectUtils.defaultIfNull(resultFont.getHeaderFontSize(), FormStyleDefaults.HEADER_FONT_SIZE));
    }

    private void setFontSize(Component component, Integer fontSize) {
        // The style comes from initStyle for that component, and then only its font size is
        // changed before it is set back.
        CSSStyle style = styledComponentBuilder.initStyle(component);
        style.setFontSize(fontSize);
        component.setStyle(style);
    }

}
