/*
 * Builds remote-query list boxes bound to one workflow variable. The activity and grid-editor
 * paths first let the text field builder set common properties, then buildBase adds the chooser
 * settings: the variable id as display, value, chooser and form element, one string store field,
 * custom key names and values, the multiselect flag and the current value from the activity
 * context. The ActivityForm path skips the text builder and store setup and fills only chooser
 * properties from a value passed in.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.ListBox;
import com.valdador.pwfl.form.constant.ListBoxDefinition;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * buildStoreId and buildListConfig are not declared in this class and are inherited from
 * DataChooserBuilderImpl.
 */
@Builder("listBoxBuilder")
public class ListBoxBuilderImpl extends DataChooserBuilderImpl implements ListBoxBuilder {

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public ListBox build(ActivityInfo activityInfo, DataField dataField, boolean hidden, boolean comboSearch,
                         boolean comboLazyInit, String dependanceOn) {
        ListBox field = new ListBox();

        field = (ListBox) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        // Runs after the text builder, so chooser settings are applied last and win over anything
        // it set for the same properties.
        field = buildBase(field, activityInfo, dataField, comboSearch, comboLazyInit);

        return field;
    }

    private ListBox buildBase(ListBox field, ActivityInfo activityInfo, DataField dataField, boolean comboSearch,
                              boolean comboLazyInit) {
        field.setPageSize(activityInfo.getPageSize());
        field.setActivityId(activityInfo.getActivityId());
        field.setSelectOnFocus(true);
        field.setQueryMode(QueryMode.REMOTE);
        field.setMatchFieldWidth(false);
        field.setMinChars(0);
        field.setAutoSelect(false);
        field.setStoreId(buildStoreId(dataField));

        field.setEnableFiltering(comboSearch);

        field.setDataChooserId(dataField.getId());
        field.setClassFullName(buildClassFullName());
        field.setComboForceSelection(true);
        field.setComboLazyInit(comboLazyInit);
        field.setChooserElementIds(buildChooserElementIds(dataField));
        field.setFormElementIds(buildFormElementIds(dataField));
        field.setChooserElementNames(buildChooserElementNames(activityInfo, dataField));
        // Must follow setChooserElementIds, because the store fields are derived from those ids;
        // one id gives one string field.
        List<Field> fields = buildFields(field.getChooserElementIds());
        field.setFields(fields);
        field.setDisplayField(dataField.getId());
        field.setValueField(dataField.getId());
        field.setCustomKeysKeys(buildCustomKeysKeys());
        // The data field id is passed as dependanceOn here, so the second custom value is the
        // variable's own id, URL-encoded.
        field.setCustomKeysValues(buildCustomKeysValues(activityInfo, dataField, dataField.getId()));
        field.setMultiSelect(isMultiselect(dataField));
        field.setValue(buildValue(activityInfo, dataField));
        // Called last because it reads the chooser ids and names set above; it gets an empty map
        // of extra options.
        field.setListConfig(buildListConfig(activityInfo, dataField, field.getChooserElementIds(), field.getChooserElementNames(), new HashMap<>()));

        return field;
    }

    /**
     * Value is the variable's value, or an array of strings split on ';' when multiselect.
     */
    private Object buildValue(ActivityInfo activityInfo, DataField dataField) {
        String variableId = dataField.getId();
        Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        Object variableValue = activityCtxMap.get(variableId);
        // Example: with MULTISELECT true and stored "a;;b", split with limit -1 gives [a, "", b],
        // and a trailing ';' keeps a trailing empty entry. Non-string values, single-select values
        // and null are returned unchanged.
        if (isMultiselect(dataField) && variableValue instanceof String stringValue) {
            return stringValue.split(";", -1);
        }
        return variableValue;
    }

    protected String buildClassFullName() {
        // A fixed fully qualified class name handed to the field; it is protected so subclasses
        // can point the chooser at another class.
        return "com.talrarex.util.workflowData.GetFormValues";
    }

    /**
     * Both id lists hold only the variable id, so the chooser element and the form element are the
     * same variable.
     */
    private List<String> buildChooserElementIds(DataField dataField) {
        List<String> chooserElementIds = new ArrayList<>();
        chooserElementIds.add(dataField.getId());

        return chooserElementIds;
    }

    private List<String> buildFormElementIds(DataField dataField) {
        List<String> formElementIds = new ArrayList<>();
        formElementIds.add(dataField.getId());

        return formElementIds;
    }

    private List<String> buildChooserElementNames(ActivityInfo activityInfo, DataField dataField) {
        List<String> chooserElementNames = new ArrayList<>();
        chooserElementNames.add(buildChooserElementName(activityInfo, dataField));

        return chooserElementNames;
    }

    private String buildChooserElementName(ActivityInfo activityInfo, DataField dataField) {
        return formTranslator.translateVariableName(activityInfo, dataField);
    }

    /**
     * Arrays.asList gives a fixed-size view over the constant array, so entries cannot be added or
     * removed.
     */
    protected List<String> buildCustomKeysKeys() {
        return Arrays.asList(ListBoxDefinition.CUSTOM_KEYS_KEYS);
    }

    protected List<Field> buildFields(List<String> chooserElementIds) {
        List<Field> fields = new ArrayList<>();
        for (String chooserElementId : chooserElementIds) {
            fields.add(buildField(chooserElementId, FieldType.STRING.getName()));
        }

        return fields;
    }

    private Field buildField(String name, String type) {
        Field field = new Field();
        field.setName(name);
        field.setType(type);

        return field;
    }

    /**
     * Looks up the variable's current value in the activity context, then delegates with the
     * activity's user, process and activity ids.
     */
    protected List<String> buildCustomKeysValues(ActivityInfo activityInfo, DataField dataField,
                                                 String dependanceOn) {
        String variableId = dataField.getId();
        Map<?, ?> activityCtxMap = activityInfo.getActivityCtxMap();
        String variableValue = (String) activityCtxMap.get(variableId);

        return buildCustomKeysValues(dataField, dependanceOn, variableValue, activityInfo.getUserId(),
                activityInfo.getProcessId(), activityInfo.getActivityId());
    }

    /**
     * Returns seven entries in fixed order: encoded VALUES attribute, encoded dependanceOn, user
     * id, variable id, encoded current value with null as empty, process id, activity id. Only the
     * three free-text entries are URL-encoded.
     */
    protected List<String> buildCustomKeysValues(DataField dataField, String dependanceOn, String variableValue,
                                                 String userId, String processId, String activityId) {
        String variableId = dataField.getId();
        List<String> customKeysValues = new ArrayList<>();
        customKeysValues
                .add(FormUtils.encodeWithUrlEncoder(ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "VALUES")));
        customKeysValues.add(FormUtils.encodeWithUrlEncoder(dependanceOn));
        customKeysValues.add(userId);
        customKeysValues.add(variableId); // pole
        customKeysValues
                .add(FormUtils.encodeWithUrlEncoder(variableValue != null ? variableValue : ""));
        customKeysValues.add(processId);
        customKeysValues.add(activityId);
        return customKeysValues;
    }

    @Override
    public ListBox build(ActivityForm activityForm, DataField dataField, String variableValue) {
        ListBox field = new ListBox();

        //Activity specific
        field.setProcessId(activityForm.getProcessId());
        field.setActivityId(activityForm.getActivityId());

        //DataField specific
        field.setDataChooserId(dataField.getId());

        field.setValue(variableValue);

        field.setClassFullName(buildClassFullName());
        field.setComboForceSelection(true);
        field.setFormCriteria(new ArrayList<>());
        field.setChooserElementIds(buildChooserElementIds(dataField));
        field.setFormElementIds(buildFormElementIds(dataField));
        field.setCustomKeysKeys(buildCustomKeysKeys());
        field.setMultiSelect(isMultiselect(dataField));
        field.setCustomKeysValues(buildCustomKeysValues(dataField, dataField.getId(), variableValue, activityForm.getUserId(),
                activityForm.getProcessId(), activityForm.getActivityId()));
        return field;
    }

    @Override
    public ListBox buildGridEditor(ActivityInfo activityInfo, DataField dataField, boolean comboSearch,
                                   boolean comboLazyInit, String dependanceOn) {
        ListBox field = new ListBox();

        // Same as build, except that the grid-editor setup of the text builder replaces its
        // hidden-aware form setup.
        field = (ListBox) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
        field = buildBase(field, activityInfo, dataField, comboSearch, comboLazyInit);

        return field;
    }

    /**
     * A missing MULTISELECT attribute means single select; otherwise Boolean.parseBoolean is true
     * only for "true", in any case, so empty or other text gives false.
     */
    private boolean isMultiselect(DataField dataField) {
        ExtendedAttribute extendedAttribute = dataField.getExtendedAttributes()
                .getFirstExtendedAttributeForName("MULTISELECT");
        if (extendedAttribute == null) {
            return false;
        }
        return Boolean.parseBoolean(extendedAttribute.getVValue());
    }
}
