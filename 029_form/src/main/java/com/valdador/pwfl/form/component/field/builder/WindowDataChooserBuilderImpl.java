/*
 * Builds a window-based data chooser form field from a workflow activity and one of its XPDL data
 * fields. build first derives a DataChooserDefinition from the activity's extended attributes and
 * then lets the text field builder apply the common text field settings.
 * buildBaseWindowDataChooser then adds the chooser window, store id, activity id, paging, the
 * optional auto-mapping plugin and the definition's mapping values. That base step accepts any
 * AbstractWindowDataChooser subtype and returns the same instance typed as that subtype.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.field.AbstractWindowDataChooser;
import com.valdador.pwfl.form.component.field.WindowDataChooser;
import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.form.component.window.builder.DataChooserWindowBuilder;
import com.valdador.pwfl.form.plugin.AutoMapping;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.builder.DataChooserDefinitionBuilder;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder(value = "windowDataChooserBuilder")
public class WindowDataChooserBuilderImpl implements WindowDataChooserBuilder {

    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private DataChooserWindowBuilder dataChooserWindowBuilder;
    @Autowired
    private DataChooserDefinitionBuilder dataChooserDefinitionBuilder;

    @Override
    public WindowDataChooser build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        // The definition is built first so it can be handed to the base setup together with the
        // field.
        DataChooserDefinition definition = this.dataChooserDefinitionBuilder.build(activityInfo, activityInfo.getExtAttrs(), dataField);
        WindowDataChooser field = new WindowDataChooser();
        // The result is cast back to WindowDataChooser, so a ClassCastException follows if the
        // text field builder returns any other type.
        field = (WindowDataChooser) this.textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field = this.buildBaseWindowDataChooser(field, activityInfo, dataField, definition);
        return field;
    }

    @Override
    public <T extends AbstractWindowDataChooser> T buildBaseWindowDataChooser(T field, ActivityInfo activityInfo, DataField dataField, DataChooserDefinition definition) {

        field.setTriggerCls("form-window-datachooser-trigger");
        field.setIsGridEditor(false);
        // Every call asks the window builder for a new chooser window for this activity and data
        // field.
        field.setDataChooserWindow(this.buildDataChooserWindow(activityInfo, dataField));
        field.setStoreId(this.buildStoreId(dataField));
        field.setActivityId(activityInfo.getActivityId());
        field.setPageSize(activityInfo.getPageSize());
        field.setDataChooserId(dataField.getId());
        // The cast lets the Component-bounded helper accept the field; the plugin is added to the
        // field in place, so the return value is not needed.
        this.buildAutoMappingPlugin((Component) field, definition);
        // Definition values are applied last, so they override any earlier value of the same
        // properties.
        field = this.applyDataChooserDefinition(field, definition);

        return field;
    }

    private FieldWindow buildDataChooserWindow(ActivityInfo activityInfo, DataField dataField) {
        return this.dataChooserWindowBuilder.build(activityInfo, dataField);
    }

    private <T extends AbstractWindowDataChooser> T applyDataChooserDefinition(T field, DataChooserDefinition definition) {
        field.setComponentDeclaration(definition.getComponentDeclaration());
        field.setFormCriteria(definition.getFormCriteria());
        field.setClassFullName(definition.getClassFullName());
        field.setChooserElementIds(definition.getChooserElementIds());
        field.setFormElementIds(definition.getFormElementIds());
        field.setChooserElementNames(definition.getChooserElementNames());
        field.setCustomKeysKeys(definition.getCustomKeysKeys());
        field.setCustomKeysValues(definition.getCustomKeysValues());
        field.setFields(definition.getFields());
        return field;
    }

    private <T extends Component> T buildAutoMappingPlugin(T field, DataChooserDefinition definition) {
        // The plugin is added only while the system parameter is enabled; if the definition has no
        // mapping config, the plugin keeps its default config.
        if (SystemProperties.getBoolean(DefinedSystemParameter.FORM_DATACHOOSER_AUTOMAPPING_ENABLED)) {
            AutoMapping autoMapping = new AutoMapping();
            if (definition.getAutoMappingConfig() != null) {
                autoMapping.setConfig(definition.getAutoMappingConfig());
            }
            field.addPlugin(autoMapping);
        }
        return field;
    }

    /**
     * The store id is the data field id followed by "_store", so "customer" gives
     * "customer_store"; a null id gives "null_store", because StringBuffer appends a null String
     * as "null".
     */
    private String buildStoreId(DataField dataField) {
        StringBuffer storeId = new StringBuffer();
        storeId.append(dataField.getId());
        storeId.append("_store");
        return storeId.toString();
    }

}
