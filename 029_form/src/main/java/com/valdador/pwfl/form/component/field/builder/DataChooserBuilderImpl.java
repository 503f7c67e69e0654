package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.form.component.field.DataChooser;
import com.valdador.pwfl.form.plugin.AutoMapping;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.DataChooserConfig;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.ListConfig;
import com.valdador.pwfl.form.util.object.builder.DataChooserDefinitionBuilder;
import com.valdador.pwfl.form.util.object.builder.ListConfigBuilder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dataChooserBuilder")
public class DataChooserBuilderImpl implements DataChooserBuilder {
    
    @Autowired
    private WindowDataChooserBuilder windowDataChooserBuilder;
    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private DataChooserDefinitionBuilder dataChooserDefinitionBuilder;
    @Autowired
    private ListConfigBuilder listConfigBuilder;

    /**
     * Provides building appropriate Ext JS DataChooser instance from data field.
     * @param activityInfo object encapsulating information about activity
     * @param dataField FES data field
     * @param hidden flag that informs if generated field will be hidden
     * @return DataChooser instance
     */
    @Override
    public DataChooser build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        
        // Window choosers are built entirely by the window builder. None of the settings below
        // apply to them.
        if (isWindowDataChooser(dataField)) {
            return windowDataChooserBuilder.build(activityInfo, dataField, hidden);
        }
        DataChooser field = new DataChooser();
        field = (DataChooser) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field = buildBase(field, activityInfo, dataField);
        field.setIsGridEditor(false);
        return field;
    }
    
    /**
     * Checks if data chooser type is set to window.
     * @param dataField FES data field
     * @return true if type is window, false otherwise
     */
    private boolean isWindowDataChooser(DataField dataField) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        // DATA_CHOOSER must be present. It holds one "option=value" pair per line.
        String values = ExtAttrUtils.getExtAttrValue(extAttrs, "DATA_CHOOSER");

        for (String value : values.split("\n")) {
            // The limit of 2 keeps any "=" that appears inside the value.
            String[] config = value.split("=", 2);
            // The first TYPE line decides the result. Other options are skipped. Without a TYPE
            // line the chooser is not a window.
            switch (DataChooserConfig.getConfigOption(config[0])) {
                case TYPE: return StringUtils.equalsIgnoreCase(config[1], "window");
                default: continue; 
            }
        }
        return false;
    }

    /**
     * Builds DataChooser object filling only base, common for grid and form elements fields.
     * @param field Ext JS DataChooser instance
     * @param activityInfo object encapsulating information about activity
     * @param dataField FES data field
     * @return DataChooser instance
     */
    private DataChooser buildBase(DataChooser field, ActivityInfo activityInfo, DataField dataField) {

        // The definition is built before the setters run, but it is applied afterwards.
        DataChooserDefinition definition = dataChooserDefinitionBuilder.build(activityInfo, activityInfo.getExtAttrs(), dataField);
        field.setPageSize(activityInfo.getPageSize());
        field.setActivityId(activityInfo.getActivityId());
        field.setSelectOnFocus(true);
        field.setQueryMode(QueryMode.REMOTE);
        field.setQueryParam(false);
        field.setMatchFieldWidth(false);
        field.setMinChars(0);
        field.setAutoSelect(false);
        field.setStoreId(buildStoreId(dataField));
        // applyDataChooserDefinition sets this again from the definition, so the definition's
        // value is the one that sticks.
        field.setEnableFiltering(true);
        field.setDataChooserId(dataField.getId());
        field = applyDataChooserDefinition(field, definition);
        // This needs the form and chooser element ids copied from the definition, so it must run
        // after applyDataChooserDefinition.
        field = buildDisplayValueFields(field, dataField);
        field.setListConfig(buildListConfig(activityInfo, dataField, definition.getChooserElementIds(), definition.getChooserElementNames(), definition.getColumnAlignments()));
        return field;
    }
    
    protected String buildStoreId(DataField dataField) {
        // For example, data field "client" gives "client_store".
        StringBuffer storeId = new StringBuffer();
        storeId.append(dataField.getId());
        storeId.append("_store");
        return storeId.toString();
    }
    
    private DataChooser applyDataChooserDefinition(DataChooser field, DataChooserDefinition definition) {
        field.setComponentDeclaration(definition.getComponentDeclaration());
        field.setFormCriteria(definition.getFormCriteria());
        field.setClassFullName(definition.getClassFullName());
        field.setComboForceSelection(definition.getComboForceSelection());
        field.setEnableFiltering(definition.getEnableFiltering());
        field.setTriggerAction(definition.getTriggerAction());
        field.setComboLazyInit(definition.getComboLazyInit());
        field.setQueryDelay(definition.getComboQueryDelay());
        field.setChooserElementIds(definition.getChooserElementIds());
        field.setFormElementIds(definition.getFormElementIds());
        field.setChooserElementNames(definition.getChooserElementNames());
        field.setMappingChecks(definition.getMappingChecks());
        field.setCustomKeysKeys(definition.getCustomKeysKeys());
        field.setCustomKeysValues(definition.getCustomKeysValues());
        field.setFields(definition.getFields());
        // The auto-mapping plugin is added only when the system parameter enables it. Without a
        // config from the definition, the plugin keeps its default settings.
        if (SystemProperties.getBoolean(DefinedSystemParameter.FORM_DATACHOOSER_AUTOMAPPING_ENABLED)) {
            AutoMapping autoMapping = new AutoMapping();
            if (definition.getAutoMappingConfig() != null) {
                autoMapping.setConfig(definition.getAutoMappingConfig());
            }
            field.addPlugin(autoMapping);
        }
        return field;
    }

    private DataChooser buildDisplayValueFields(DataChooser field, DataField dataField) {
        String variableId = dataField.getId();
        List<String> formElementIds = field.getFormElementIds();
        List<String> chooserElementIds = field.getChooserElementIds();
        // formElementIds and chooserElementIds are parallel lists. The first form element equal to
        // this data field picks the chooser column, which becomes both the display field and the
        // value field. If nothing matches, neither field is set.
        for (int i = 0; i < formElementIds.size(); i++) {
            String formElementId = formElementIds.get(i);
            if (formElementId.compareTo(variableId) == 0) {
                field.setDisplayField(chooserElementIds.get(i));
                field.setValueField(chooserElementIds.get(i));
                break;
            }
        }
        return field;
    }
    
    /**
     * Builds the list configuration of the data chooser.
     * @param activityInfo object encapsulating information about activity
     * @param dataField FES data field
     * @param chooserElementIds data chooser ids
     * @param chooserElementNames data chooser names
     * @param columnAlignments data chooser column alignments identified by names
     * @return ListConfig instance
     */
    protected ListConfig buildListConfig(ActivityInfo activityInfo, DataField dataField, List<String> chooserElementIds, 
            List<String> chooserElementNames, Map<String, ColumnAlignment> columnAlignments) {
        return listConfigBuilder.build(activityInfo, dataField, chooserElementIds, chooserElementNames, columnAlignments);
    }

    /**
     * Provides building appropriate Ext JS DataChooser instance from activity information. 
     * @param activityForm object encapsulating information about activity
     * @param dataField FES data field
     * @param variableValue value of filled data field
     * @return DataChooser instance
     */
    @Override
    public DataChooser build(ActivityForm activityForm, DataField dataField, String variableValue) {

        // This variant is built only from the definition and the given value. It has no text field
        // settings, store id, list config or display/value fields.
        DataChooserDefinition definition = dataChooserDefinitionBuilder.build(activityForm, activityForm.getExtAttrs(), dataField);
        DataChooser field = new DataChooser();
        field.setProcessId(activityForm.getProcessId());
        field.setActivityId(activityForm.getActivityId());
        field.setDataChooserId(dataField.getId());
        field.setValue(variableValue);
        field = applyDataChooserDefinition(field, definition);
        return field;
    }

    /**
     * Builds and returns an instance of DataChooser used as a grid cell editor.
     * @param activityInfo object encapsulating information about activity
     * @param dataField FES data field
     * @return DataChooser instance
     */
    @Override
    public DataChooser buildGridEditor(ActivityInfo activityInfo, DataField dataField) {
        
        DataChooser field = new DataChooser();
        field = (DataChooser) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
        field = buildBase(field, activityInfo, dataField);
        // This marks the chooser as a grid cell editor. The form builder sets the flag to false.
        field.setIsGridEditor(true);
        return field;
    }
    
}
