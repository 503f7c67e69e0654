/*
 * Turns a data field's DATA_CHOOSER and DATA_CHOOSER_DEFINITION extended attributes into a
 * DataChooserDefinition. The newline-separated key=value lines of DATA_CHOOSER are parsed first:
 * mappings go into local lists and a verify map, and single settings go straight onto the
 * definition. If DATA_CHOOSER_DEFINITION holds JSON that the reader recognises as a component
 * declaration, those lists are cleared and rebuilt from the declaration, and its criteria replace
 * any parsed ones; otherwise the JSON only supplies the auto-mapping config. The extra config
 * built from the activity's attribute table is applied last, so it can override anything set
 * before.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.google.gson.Gson;
import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;
import com.valdador.pwfl.component.exception.ComponentNotRegisteredException;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.language.ActivityTranslationInfo;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.DataChooserConfig;
import com.valdador.pwfl.form.util.enumeration.FieldType;
import com.valdador.pwfl.form.util.enumeration.TriggerAction;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.DataChooserDefinitionAttribute;
import com.valdador.pwfl.form.util.object.ExtraDataChooserConfig;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.form.datachooser.DataChooser;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserReader;
import com.valdador.pwfl.workflow.form.datachooser.declaration.MappingDeclaration;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dataChooserDefinitionBuilder")
public class DataChooserDefinitionBuilderImpl implements DataChooserDefinitionBuilder {

    /**
     * Supplies per-field overrides that are applied after everything else in build.
     */
    @Autowired
    private ExtraDataChooserConfigBuilder extraDataChooserConfigBuilder;

    /**
     * Parses DATA_CHOOSER_DEFINITION JSON; a null result marks the in-house format handled by Gson
     * instead.
     */
    @Autowired
    private DataChooserReader dataChooserReader;

    /**
     * Used only to confirm that a declared component id has a registered data chooser.
     */
    @Autowired
    private WorkflowComponentRegistry componentRegistry;

    /**
     * Translates non-empty mapping display names in the context of the activity and field.
     */
    @Autowired
    private FormTranslator formTranslator;

    /**
     * Starts from these defaults: force selection off, lazy init on, filtering on; any
     * DATA_CHOOSER line may override them. For example, a MAPPING line with value
     * "id;var;Name;check" adds chooser id "id" bound to form element "var" with the translated
     * name, a string field "id", and a verify flag true for "var".
     */
    @Override
    public DataChooserDefinition build(ActivityTranslationInfo activityInfo, String[][] extAttrs, DataField dataField) {
        DataChooserDefinition definition = new DataChooserDefinition();
        definition.setComboForceSelection(false);
        definition.setComboLazyInit(true);
        definition.setEnableFiltering(true);

        ExtendedAttributes extendedAttributes = dataField.getExtendedAttributes();

        String values = ExtAttrUtils.getExtAttrValue(extendedAttributes, "DATA_CHOOSER");
        List<String> chooserElementIds = new ArrayList<>();
        List<String> formElementIds = new ArrayList<>();
        List<String> chooserElementNames = new ArrayList<>();
        Map<String, Boolean> mappingChecks = new HashMap<>();
        List<String> customKeysKeys = new ArrayList<>();
        List<String> customKeysValues = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        Map<String, ColumnAlignment> columnAlignments = new HashMap<>();

        // Each line is split at the first '=' only, so a value may itself contain '='. Options
        // without a case here leave the definition unchanged.
        for (String value : values.split("\n")) {
            String[] config = value.split("=", 2);
            switch (DataChooserConfig.getConfigOption(config[0])) {
                case MAPPING:
                    // The -1 limit keeps trailing empty parts, so "a;b;" gives three parts with an
                    // empty name. At least three parts are read here; a fourth is optional.
                    String[] mappingSplit = config[1].split(";", -1);
                    String mappingId = mappingSplit[0];
                    String formElementId = mappingSplit[1];
                    String mappingName = mappingSplit[2];

                    chooserElementIds.add(mappingId);
                    formElementIds.add(formElementId);
                    chooserElementNames.add(buildMappingName(activityInfo, dataField, mappingId, mappingName));

                    if (isMappingCheck(mappingSplit)) {
                        // The map is keyed by form element id, so a second mapping to the same
                        // element overwrites the earlier flag while the lists keep both entries.
                        mappingChecks.put(formElementId, true);
                    } else {
                        mappingChecks.put(formElementId, false);
                    }

                    // Every mapped column is exposed as a string field named after its chooser
                    // element id, at the same index as the other mapping lists.
                    fields.add(buildField(mappingId, FieldType.STRING.getName()));
                    break;
                case FORMCRITERIA:
                    // A later FORMCRITERIA line replaces an earlier one, and a component
                    // declaration below replaces both.
                    definition.setFormCriteria(buildFormCriteria(config[1]));
                    break;
                case CUSTOM_KEY:
                    // The raw config key is stored, not a parsed name, at the same index as its
                    // value.
                    customKeysKeys.add(config[0]);
                    customKeysValues.add(config[1]);
                    break;
                case CLASSFULLNAME:
                    definition.setClassFullName(buildClassFullName(config[1]));
                    break;
                case COMBOFORCESELECTION:
                    definition.setComboForceSelection(buildComboForceSelection(config[1]));
                    break;
                case COMBOFILTERINGDISABLED:
                    // Disabling filtering also switches the trigger action from QUERY to ALL.
                    Boolean filteringDisabled = buildFilteringDisabled(config[1]);
                    definition.setEnableFiltering(!filteringDisabled);
                    definition.setTriggerAction(buildTriggerAction(filteringDisabled));
                    break;
                case COMBOLAZYINIT:
                    definition.setComboLazyInit(buildComboLazyInit(config[1]));
                    break;
                case COMBOQUERYDELAY:
                    // A value that is not all digits sets the delay to null.
                    definition.setComboQueryDelay(buildComboQueryDelay(config[1]));
                    break;
                case COLUMNALIGN:
                    // putAll lets later COLUMNALIGN lines add columns or overwrite earlier entries
                    // for the same column.
                    columnAlignments.putAll(buildColumnAlignments(config[1]));
                    break;
            }
        }

        // This is the same map instance that resolveMappings may clear and refill; it is set again
        // below.
        definition.setMappingChecks(mappingChecks);
        definition.setCustomKeysKeys(customKeysKeys);
        definition.setCustomKeysValues(customKeysValues);
        definition.setColumnAlignments(columnAlignments);

        //Obsługa nowych datachoosera
        String definitionJson = ExtAttrUtils.getExtAttrValue(extendedAttributes, "DATA_CHOOSER_DEFINITION");
        if (StringUtils.isNotBlank(definitionJson)) {
            DataChooserDeclaration declaration = dataChooserReader.readDataChooser(definitionJson);
            if (declaration != null) { //Datachooser jest od nowego komponentu
                // Fails fast with ComponentNotRegisteredException when the declared id has no
                // registered chooser, before anything from the declaration is stored.
                DataChooser datachooser = componentRegistry.getDataChooser(declaration.getId());
                if (datachooser == null) {
                    throw new ComponentNotRegisteredException("Declared datachooser[" +
                            declaration.getId() + "] is not registered.");
                }
                definition.setComponentDeclaration(declaration);
                definition.setAutoMappingConfig(declaration.getAutoMapping());
                // Criteria resolved for the declaration overwrite any FORMCRITERIA taken from the
                // DATA_CHOOSER lines.
                definition.setFormCriteria(getCriteria(dataField.getId(), declaration, activityInfo));
                // Discards every mapping parsed from the DATA_CHOOSER lines and rebuilds the same
                // collections from the declaration.
                resolveMappings(activityInfo, dataField, declaration, chooserElementIds, formElementIds, chooserElementNames, fields, mappingChecks);
            } else { //Datachooser jest in-house
                Gson gson = new Gson();
                // For the in-house format, only the auto-mapping part of the JSON is used.
                DataChooserDefinitionAttribute dataChooser = gson.fromJson(definitionJson, DataChooserDefinitionAttribute.class);
                definition.setAutoMappingConfig(dataChooser.getAutoMapping());
            }
        }

        // The lists are attached only here, after the declaration may have replaced their
        // contents.
        definition.setChooserElementIds(chooserElementIds);
        definition.setFormElementIds(formElementIds);
        definition.setChooserElementNames(chooserElementNames);
        definition.setFields(fields);
        definition.setMappingChecks(mappingChecks);

        // The extra config is looked up by the field id in the activity's attribute table; a null
        // result leaves the definition as built.
        ExtraDataChooserConfig extraConfig = extraDataChooserConfigBuilder.build(dataField.getId(), extAttrs);
        if (extraConfig != null) {
            extraConfig.apply(definition);
        }

        return definition;
    }

    /**
     * Criteria come from the shared DataChooserCache, keyed by variable id, package id and
     * version, process definition id and the declaration.
     */
    private List<String> getCriteria(String variableId, DataChooserDeclaration declaration, ActivityTranslationInfo activityInfo) {
        return DataChooserCache.get().getDataChooserCriteria(
                variableId,
                activityInfo.getPackageId(),
                activityInfo.getPackageVersion(),
                activityInfo.getProcessDefId(),
                declaration
        );
    }

    /**
     * Refills the caller's collections in place, so the same instances end up on the definition;
     * entries follow the key order of the declaration's mappings map. Hidden mappings keep their
     * column but get an empty display name, and the verify flag comes from the declaration rather
     * than a "check" suffix.
     */
    private void resolveMappings(ActivityTranslationInfo activityInfo, DataField dataField,
            DataChooserDeclaration declaration, List<String> chooserElementIds, List<String> formElementIds,
            List<String> chooserElementNames, List<Field> fields, Map<String, Boolean> mappingChecks) {
        clearMappings(chooserElementIds, formElementIds, chooserElementNames, fields, mappingChecks);

        for (String mappingId : declaration.getMappings().keySet()) {
            chooserElementIds.add(mappingId);

            MappingDeclaration mapping = declaration.getMapping(mappingId);
            formElementIds.add(mapping.getVariable());
            String name = buildMappingName(activityInfo, dataField, mapping.getId(), mapping.getName());
            chooserElementNames.add(mapping.isHidden() ? "" : name);
            fields.add(buildField(mappingId, FieldType.STRING.getName()));
            mappingChecks.put(mapping.getVariable(), mapping.isVerify());
        }
    }

    /**
     * Empties all five collections together, so the index-aligned lists stay in step.
     */
    private void clearMappings(List<String> chooserElementIds, List<String> formElementIds,
            List<String> chooserElementNames, List<Field> fields, Map<String, Boolean> mappingChecks) {
        chooserElementIds.clear();
        formElementIds.clear();
        chooserElementNames.clear();
        fields.clear();
        mappingChecks.clear();
    }

    /**
     * A null or empty name is returned unchanged without calling the translator; otherwise the
     * field id and mapping id are passed as context.
     */
    private String buildMappingName(ActivityTranslationInfo activityInfo, DataField dataField, String mappingId, String mappingName) {
        if (StringUtils.isEmpty(mappingName)) {
            return mappingName;
        }

        return formTranslator.translateDataChooserMapping(activityInfo,
                dataField.getId(),
                mappingId,
                mappingName);
    }

    /**
     * True only when a fourth part exists and equals "check" ignoring case, e.g.
     * "id;var;Name;CHECK".
     */
    private boolean isMappingCheck(String[] mappingSplit) {
        return mappingSplit.length > 3 && StringUtils.equalsIgnoreCase(mappingSplit[3], "check");
    }

    private Field buildField(String name, String type) {
        Field field = new Field();
        field.setName(name);
        field.setType(type);
        return field;
    }

    /**
     * StringUtils.trim returns null for null input.
     */
    private String buildClassFullName(String oneExtAttrValue) {
        return StringUtils.trim(oneExtAttrValue);
    }

    /**
     * A plain split drops trailing empty strings, so "a;b;" gives [a, b]; Arrays.asList returns a
     * fixed-size list.
     */
    private List<String> buildFormCriteria(String oneExtAttrValue) {
        String[] criteriaIds = oneExtAttrValue.split(";");
        return Arrays.asList(criteriaIds);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case; anything else, null included,
     * gives false.
     */
    private Boolean buildComboForceSelection(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    private Boolean buildFilteringDisabled(String oneExtAttrValue) {
        return Boolean.parseBoolean(oneExtAttrValue);
    }

    /**
     * Null is treated the same as not disabled.
     */
    private TriggerAction buildTriggerAction(Boolean filteringDisabled) {
        if (filteringDisabled != null && filteringDisabled) {
            return TriggerAction.ALL;
        }
        return TriggerAction.QUERY;
    }

    private Boolean buildComboLazyInit(String configValue) {
        return Boolean.parseBoolean(configValue);
    }

    /**
     * isDigits accepts only digit characters, so "-5", "1.5" and "" all give null.
     */
    private Integer buildComboQueryDelay(String configValue) {
        if (NumberUtils.isDigits(configValue)) {
            return Integer.valueOf(configValue);
        }
        return null;
    }

    /**
     * Reads name;alignment pairs: "a;X;b;Y" maps a to getByName("X") and b to getByName("Y"). An
     * odd part count such as "a;X;b" yields an empty map.
     */
    private Map<String, ColumnAlignment> buildColumnAlignments(String configValue) {
        Map<String, ColumnAlignment> columnAlignments = new HashMap<>();
        String[] valueSplit = configValue.split(";");
        if (valueSplit.length % 2 == 0) {
            for (int i = 0; i < valueSplit.length / 2; i++) {
                String chooserElementName = valueSplit[2 * i];
                ColumnAlignment columnAlignment = ColumnAlignment.getByName(valueSplit[2 * i + 1]);
                columnAlignments.put(chooserElementName, columnAlignment);
            }
        }
        return columnAlignments;
    }

}
