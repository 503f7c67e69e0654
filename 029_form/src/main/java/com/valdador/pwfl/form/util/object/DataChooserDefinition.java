/*
 * Holder for the settings of a data chooser form component, filled through setters and read back
 * through getters. Every collection field is stored and returned as the same reference, and
 * ExtraDataChooserConfig.apply relies on this by appending directly to the lists returned by
 * getCustomKeysKeys and getCustomKeysValues. The trigger action is kept as its name string and
 * converted back to the TriggerAction enum on each read. Boolean and Integer settings use wrapper
 * types, so a setting that was never set reads as null rather than false or zero.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.TriggerAction;
import com.valdador.pwfl.workflow.form.datachooser.declaration.AutoMappingConfig;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.List;
import java.util.Map;

public class DataChooserDefinition {
    
    private DataChooserDeclaration componentDeclaration;
    
    private List<String> chooserElementIds;
    
    private List<String> chooserElementNames;
    
    private String classFullName;
    
    private Map<String, ColumnAlignment> columnAlignments;
    
    /**
     * A wrapper Boolean, like the other flags here, so null can mean not set; callers that unbox
     * it must handle null.
     */
    private Boolean comboForceSelection;
    
    private Boolean comboLazyInit;
    
    private Integer comboQueryDelay;
    
    /**
     * Keys of the custom key pairs; position i here pairs with position i of customKeysValues,
     * since ExtraDataChooserConfig.apply appends a key and its value together.
     */
    private List<String> customKeysKeys;

    /**
     * Values matching customKeysKeys by index; both lists must be non-null and mutable before
     * ExtraDataChooserConfig.apply runs with any custom keys.
     */
    private List<String> customKeysValues;
    
    private Boolean enableFiltering;
    
    private List<Field> fields;
    
    private List<String> formCriteria;
    
    private List<String> formElementIds;
    
    private Map<String, Boolean> mappingChecks;
    
    /**
     * Stored as the enum's name string rather than the enum; getTriggerAction converts it back
     * through TriggerAction.getByName.
     */
    private String triggerAction;
    
    private AutoMappingConfig autoMappingConfig;
    
    public DataChooserDeclaration getComponentDeclaration() {
        return componentDeclaration;
    }

    public void setComponentDeclaration(DataChooserDeclaration componentDeclaration) {
        this.componentDeclaration = componentDeclaration;
    }

    public List<String> getChooserElementIds() {
        return chooserElementIds;
    }

    public void setChooserElementIds(List<String> chooserElementIds) {
        this.chooserElementIds = chooserElementIds;
    }

    public List<String> getChooserElementNames() {
        return chooserElementNames;
    }

    public void setChooserElementNames(List<String> chooserElementNames) {
        this.chooserElementNames = chooserElementNames;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public Map<String, ColumnAlignment> getColumnAlignments() {
        return columnAlignments;
    }

    public void setColumnAlignments(Map<String, ColumnAlignment> columnAlignments) {
        this.columnAlignments = columnAlignments;
    }

    public Boolean getComboForceSelection() {
        return comboForceSelection;
    }

    public void setComboForceSelection(Boolean comboForceSelection) {
        this.comboForceSelection = comboForceSelection;
    }

    public Boolean getComboLazyInit() {
        return comboLazyInit;
    }

    public void setComboLazyInit(Boolean comboLazyInit) {
        this.comboLazyInit = comboLazyInit;
    }

    public Integer getComboQueryDelay() {
        return comboQueryDelay;
    }

    public void setComboQueryDelay(Integer comboQueryDelay) {
        this.comboQueryDelay = comboQueryDelay;
    }

    public List<String> getCustomKeysKeys() {
        return customKeysKeys;
    }

    public void setCustomKeysKeys(List<String> customKeysKeys) {
        this.customKeysKeys = customKeysKeys;
    }

    public List<String> getCustomKeysValues() {
        return customKeysValues;
    }

    public void setCustomKeysValues(List<String> customKeysValues) {
        this.customKeysValues = customKeysValues;
    }

    public Boolean getEnableFiltering() {
        return enableFiltering;
    }

    public void setEnableFiltering(Boolean enableFiltering) {
        this.enableFiltering = enableFiltering;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<String> getFormCriteria() {
        return formCriteria;
    }

    public void setFormCriteria(List<String> formCriteria) {
        this.formCriteria = formCriteria;
    }

    public List<String> getFormElementIds() {
        return formElementIds;
    }

    public void setFormElementIds(List<String> formElementIds) {
        this.formElementIds = formElementIds;
    }

    public Map<String, Boolean> getMappingChecks() {
        return mappingChecks;
    }

    public void setMappingChecks(Map<String, Boolean> mappingChecks) {
        this.mappingChecks = mappingChecks;
    }

    /**
     * Looks up the enum by the stored name on each call; if no action was ever set, the lookup
     * receives null and the result is whatever TriggerAction.getByName returns for it.
     */
    public TriggerAction getTriggerAction() {
        return TriggerAction.getByName(triggerAction);
    }

    /**
     * A null argument leaves the stored name unchanged, so this setter cannot clear an action once
     * it is set.
     */
    public void setTriggerAction(TriggerAction triggerAction) {
        if (triggerAction != null) {
            this.triggerAction = triggerAction.getName();
        }
    }

	public AutoMappingConfig getAutoMappingConfig() {
		return autoMappingConfig;
	}

	public void setAutoMappingConfig(AutoMappingConfig autoMappingConfig) {
		this.autoMappingConfig = autoMappingConfig;
	}

}
