/*
 * Checks drop-down style form fields (data choosers, org-structure user lists and list boxes)
 * against the DataChooserValidator held by the activity form, and records at most one error per
 * field or per row in ValidationErrors. Both entry points skip hidden fields, pick a builder by
 * the field's extended attributes or variable type, and hand the built component to
 * checkValidateComboBox. The variable-set path first splits the semicolon-joined column value and
 * checks each row with its index. Each selected value becomes a DataChooserToValidate whose
 * criteria, mappings and custom keys come from form variables, activity context and fixed
 * criteria, with row parts picked out of semicolon lists inside grids. The first failing value
 * stops the checks, and the validator's last error is turned into a translated HTML message.
 */
package com.valdador.pwfl.form.validator;

import com.talrarex.util.dcValidator.DataChooserToValidate;
import com.talrarex.util.dcValidator.DataChooserValidator;
import com.talrarex.util.dcValidator.DcValidationError;
import com.talrarex.util.dcValidator.Mapping;
import com.valdador.pwfl.form.component.field.DataChooser;
import com.valdador.pwfl.form.component.field.ListBox;
import com.valdador.pwfl.form.component.field.OrgStructureList;
import com.valdador.pwfl.form.component.field.builder.DataChooserBuilder;
import com.valdador.pwfl.form.component.field.builder.ListBoxBuilder;
import com.valdador.pwfl.form.component.field.builder.OrgStructureListBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.FormCriterion;
import com.valdador.pwfl.form.util.enumeration.OrgStructureListType;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the name comboBoxValidator through the Validator annotation; it keeps no
 * per-request state of its own, since everything it reads comes from the ActivityForm passed in.
 */
@Slf4j
@Validator("comboBoxValidator")
public class ComboBoxValidator implements ValdadorFormValidator {

    /**
     * Each of the three builders turns a data field and a raw value into the component the checks
     * work on; an entry point uses at most one of them per field.
     */
    @Autowired
    private DataChooserBuilder dataChooserBuilder;

    @Autowired
    private OrgStructureListBuilder orgStructureListBuilder;

    @Autowired
    private ListBoxBuilder listBoxBuilder;

    /**
     * Supplies every localized fragment of the error messages, both fixed message keys and
     * translated variable names.
     */
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden, ValidationErrors validationErrors) {
        // Hidden fields are never checked, so they can hold any value.
        if (shouldValidate(hidden)) {
            // A missing or null variable becomes "", so the builders always receive a string.
            String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
            DataField dataField = activityForm.getDataFields().getDataField(variableId);

            // The branches are tried in order and the first match wins, so a field carrying
            // DATA_CHOOSER is built as a data chooser even if its VALUES attribute names a user
            // list.
            if (isDataChooser(dataField)) {
                DataChooser dataChooser = dataChooserBuilder.build(activityForm, dataField, variableValue);
                // The empty VariableSetInfo and blank row number mark the plain form path:
                // criteria and mappings then use whole values, and the declaration is not moved to
                // a row.
                checkValidateComboBox(activityForm, dataField, dataChooser, new VariableSetInfo(), "", validationErrors);
            } else if (isOrgStructureList(dataField)) {
                OrgStructureList orgStructureList = orgStructureListBuilder.build(activityForm, dataField, variableValue);
                checkValidateComboBox(activityForm, dataField, orgStructureList, new VariableSetInfo(), "", validationErrors);
            } else if (isListBoxToValidate(dataField)) {
                ListBox listBox = listBoxBuilder.build(activityForm, dataField, variableValue);
                checkValidateComboBox(activityForm, dataField, listBox, new VariableSetInfo(), "", validationErrors);
            }
        }
    }

    @Override
    public void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden, VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
        if (shouldValidate(hidden)) {
            // Holds the whole column of the variable set, one entry per row separated by ';'.
            String variableValues = StringUtils.defaultString(activityForm.getVariables().get(variableId));
            DataField dataField = activityForm.getDataFields().getDataField(variableId);

            if (isDataChooser(dataField)) {
                // Built with an empty value because validateVariableSetEditor sets the value of
                // each row itself.
                DataChooser dataChooser = dataChooserBuilder.build(activityForm, dataField, "");
                validateVariableSetEditor(activityForm, dataField, dataChooser, variableSetInfo, variableValues, validationErrors);
            } else if (isOrgStructureList(dataField)) {
                OrgStructureList orgStructureList = orgStructureListBuilder.build(activityForm, dataField, "");
                validateVariableSetEditor(activityForm, dataField, orgStructureList, variableSetInfo, variableValues, validationErrors);
            } else if (isListBoxToValidate(dataField)) {
                ListBox listBox = listBoxBuilder.build(activityForm, dataField, "");
                validateVariableSetEditor(activityForm, dataField, listBox, variableSetInfo, variableValues, validationErrors);
            }
        }
    }

    private boolean shouldValidate(boolean hidden) {
        // Works on the unboxed flag, so this is true exactly when hidden is false.
        return BooleanUtils.isFalse(hidden);
    }

    private boolean isDataChooser(DataField dataField) {
        return ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(), "DATA_CHOOSER");
    }

    private boolean isOrgStructureList(DataField dataField) {
        // StringUtils.equals is null-safe, so a field with no VALUES attribute gives false rather
        // than an exception.
        String values = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "VALUES");
        return StringUtils.equals(values, OrgStructureListType.USERLIST.getType()) || StringUtils.equals(values, OrgStructureListType.ROLEUSERS.getType());
    }

    private boolean isListBoxToValidate(DataField dataField) {
        // Only these five list-box variants count; every other variable type falls to the default
        // and is not checked here.
        switch (VariableType.getVariableType(dataField)) {
            case LISTBOX:
            case LISTBOX_NO_FILTER:
            case LISTBOX_NO_LAZY:
            case LISTBOX_NO_FILTER_NO_LAZY:
            case LISTBOX_NO_LAZY_NO_FILTER:
                return true;
            default:
                return false;
        }
    }

    private void validateVariableSetEditor(ActivityForm activityForm, DataField dataField, DataChooser dataChooser, VariableSetInfo variableSetInfo, String variableValues, ValidationErrors validationErrors) {
        int rowNo = 0;
        // The -1 limit keeps empty rows: "a;;b" gives rows 0 "a", 1 "" and 2 "b", and an empty
        // column still yields one row 0 with "". The same component is reused and its value
        // overwritten, so each row is fully checked before the next.
        for (String variableValue : variableValues.split(";", -1)) {
            dataChooser.setValue(variableValue);
            checkValidateComboBox(activityForm, dataField, dataChooser, variableSetInfo, String.valueOf(rowNo), validationErrors);
            rowNo++;
        }
    }

    private void checkValidateComboBox(ActivityForm activityForm, DataField dataField, DataChooser dataChooser, VariableSetInfo variableSetInfo, String rowNo, ValidationErrors validationErrors) {
        if (shouldValidateComboBox(activityForm, dataChooser)) {
            validateComboBox(activityForm, dataField, dataChooser, variableSetInfo, rowNo, validationErrors);
        }
    }

    private boolean shouldValidateComboBox(ActivityForm activityForm, DataChooser dataChooser) {
        // Either condition is enough, so a chooser listed in dcIncluded is checked even when
        // checkForm is off or the chooser is also in dcExcluded.
        return isCheckFormConditionFulfilled(activityForm, dataChooser) || isDcIncludesConditionFulfilled(activityForm, dataChooser);
    }

    private boolean isCheckFormConditionFulfilled(ActivityForm activityForm, DataChooser dataChooser) {
        String dataChooserId = dataChooser.getDataChooserId();
        // All three must hold: form checking is on, the combo forces a selection, and the chooser
        // id is not excluded.
        return activityForm.getCheckForm() && dataChooser.getComboForceSelection() && !activityForm.getDcExcluded().contains(dataChooserId);
    }

    private boolean isDcIncludesConditionFulfilled(ActivityForm activityForm, DataChooser dataChooser) {
        String dataChooserId = dataChooser.getDataChooserId();
        return activityForm.getDcIncluded().contains(dataChooserId);
    }

    private void validateComboBox(ActivityForm activityForm, DataField dataField, DataChooser dataChooser, VariableSetInfo variableSetInfo, String rowNo, ValidationErrors validationErrors) {
        log.debug("Validating dataChooser[{}] in activity[activityId={}, processId={}]",
                dataChooser.getDataChooserId(), dataChooser.getActivityId(), dataChooser.getProcessId());

        // The validator comes from the form, and its error state is read after a failed call to
        // build the message.
        DataChooserValidator validator = activityForm.getDataChooserValidator();

        List<DataChooserToValidate> dataChoosersToValidate = buildDataChoosersToValidate(activityForm, dataChooser, variableSetInfo, rowNo);

        for (DataChooserToValidate dataChooserToValidate : dataChoosersToValidate) {
            // A passing value simply moves on to the next one.
            if (validator.validateDataChooser(dataChooserToValidate)) {
                continue;
            }

            // In the variable-set branch rowNo is parsed as an int, so this branch relies on a
            // numeric row number.
            if (dataChooserToValidate.isVariableSetDC()) {
                String errorMessage = buildVariableSetFieldErrorMessage(activityForm, validator, dataField, variableSetInfo, rowNo);
                String errorVariableId = buildErrorVariableId(dataField, validator);
                // The error is keyed by the set id, the row and the column that
                // buildErrorVariableId picks.
                validationErrors.addVariableSetFieldError(variableSetInfo.getId(), Integer.parseInt(rowNo), errorVariableId, errorMessage);
            } else {
                String errorMessage = buildFormFieldErrorMessage(activityForm, validator);
                validationErrors.addFormFieldError(dataField.getId(), errorMessage);
            }
            // Only the first failing value is reported; later values are not checked, so the
            // validator's error still describes the one that failed.
            break;
        }
    }

    private List<DataChooserToValidate> buildDataChoosersToValidate(ActivityForm activityForm, DataChooser dataChooser, VariableSetInfo variableSetInfo, String rowNo) {
        List<String> values = getDataChooserValues(dataChooser);

        // One object per selected value; criteria, mappings and custom keys are rebuilt for each
        // value even though they do not depend on it.
        return values.stream()
                .map(value -> {
                    DataChooserToValidate dataChooserToValidate = new DataChooserToValidate();
                    dataChooserToValidate.setName(dataChooser.getDataChooserId());
                    dataChooserToValidate.setServlet(dataChooser.getClassFullName());
                    dataChooserToValidate.setValue(value);
                    dataChooserToValidate.setProcessId(dataChooser.getProcessId());
                    dataChooserToValidate.setActivityId(dataChooser.getActivityId());
                    dataChooserToValidate.setRootMapping(buildRootMapping(dataChooser));
                    dataChooserToValidate.setRowNr(rowNo);
                    dataChooserToValidate.setVariableSetTitle(variableSetInfo.getTitle());
                    dataChooserToValidate.setCriteria(buildCriteria(activityForm, dataChooser, variableSetInfo, rowNo));
                    dataChooserToValidate.setMappings(buildMappings(activityForm, dataChooser, rowNo));
                    dataChooserToValidate.setCustomKeys(buildCustomKeys(dataChooser));

                    DataChooserDeclaration declaration = dataChooser.getComponentDeclaration();
                    if (declaration != null) {
                        // fromVariableSet is called on the declaration object the chooser returns,
                        // once per value, before it is attached.
                        if (StringUtils.isNotBlank(rowNo)) {
                            declaration.fromVariableSet(Integer.valueOf(rowNo));
                        }

                        // The resolved variables travel with the declaration and are only attached
                        // when a declaration exists.
                        Map<String, Variable> contextMap = activityForm.getResolvedVariables();

                        dataChooserToValidate.setComponentDeclaration(declaration);
                        dataChooserToValidate.setActivityContextMap(contextMap);
                    }
                    return dataChooserToValidate;
                })
                .toList();
    }

    private List<String> getDataChooserValues(DataChooser dataChooser) {
        String value = String.valueOf(dataChooser.getValue());

        // Only multi-select list boxes are split: "a;b;" gives "a", "b" and "" because of the -1
        // limit, so a trailing empty choice is validated too.
        if (dataChooser instanceof ListBox listBox && listBox.getMultiSelect()) {
            return List.of(value.split(";", -1));
        }

        return List.of(value);
    }

    private String buildRootMapping(DataChooser dataChooser) {
        // formElementIds and chooserElementIds are parallel lists, with entry i of one paired with
        // entry i of the other.
        List<String> formElementIds = dataChooser.getFormElementIds();
        if (CollectionUtils.isNotEmpty(formElementIds)) {
            for (int i = 0; i < formElementIds.size(); i++) {
                String formElementId = formElementIds.get(i);
                // compareTo returning 0 means the strings are equal. With formElementIds
                // ["city","dc1"], chooserElementIds ["CITY","ID"] and chooser id "dc1", this
                // returns "ID".
                if (formElementId.compareTo(dataChooser.getDataChooserId()) == 0) {
                    return dataChooser.getChooserElementIds().get(i);
                }
            }
        }
        // When no form element matches the chooser id, the root mapping is empty.
        return "";
    }

    private Map<String, String> buildCriteria(ActivityForm activityForm, DataChooser dataChooser, VariableSetInfo variableSetInfo, String rowNo) {
        Map<String, String> criteria = new HashMap<>();
        List<String> formCriteria = dataChooser.getFormCriteria();
        // Without configured criteria an empty mutable map is returned, not null.
        if (CollectionUtils.isEmpty(formCriteria)) {
            return criteria;
        }
        // A blank row number means the chooser is not in a grid, so criterion values are used
        // whole.
        boolean inGrid = StringUtils.isNotBlank(rowNo);

        // The map key is the name without '#', so "x" and "#x" both write key "x" and the later
        // one in the list wins.
        for (String formCriterionKey : formCriteria) {
            String criteriaKey = formCriterionKey;
            String criteriaValue = null;

            // A leading '#' means the whole value is used instead of the current row's value
            boolean currentRow = true;
            if (criteriaKey.startsWith("#")) {
                criteriaKey = criteriaKey.substring(1);
                currentRow = false;
            }

            if (inGrid) {
                criteriaValue = buildVariableSetFormCriterionValue(activityForm, criteriaKey, variableSetInfo, currentRow, Integer.valueOf(rowNo));
            } else {
                criteriaValue = getFormCriteriaVariableValue(activityForm, criteriaKey);
            }

            // Null values are stored as "", so the map never holds null.
            criteria.put(criteriaKey, StringUtils.defaultString(criteriaValue));
        }

        return criteria;
    }

    private String buildVariableSetFormCriterionValue(ActivityForm activityForm, String formCriterion, VariableSetInfo info, boolean currentRow, int rowNo) {
        if (currentRow) {
            String value = getFormCriteriaVariableValue(activityForm, formCriterion);
            // Splitting with -1 keeps empty rows. With "a;b", row 1 gives "b", row 5 falls back to
            // "a;b", and "x" gives "x" at row 0.
            String[] rows = value.split(";", -1);
            try {
                return rows[rowNo];
            } catch (IndexOutOfBoundsException e) {
                return value;
            }
        }
        // For a '#' criterion every row sees the same unsplit value.
        return getFormCriteriaVariableValue(activityForm, formCriterion);
    }

    private String getFormCriteriaVariableValue(ActivityForm activityForm, String formCriterion) {
        String value = null;
        // Lookup order is form variables, then activity context, then fixed criteria. containsKey
        // is used, so a variable present with a null value still wins and yields "".
        if (activityForm.getVariables().containsKey(formCriterion)) {
            value = activityForm.getVariables().get(formCriterion);
        } else if (activityForm.getActivityContext().containsKey(formCriterion)) {
            value = String.valueOf(activityForm.getActivityContext().get(formCriterion));
        } else {
            // The fixed criteria (user, process and activity ids) apply only when neither map
            // holds the name; any other name is looked up in the context criteria.
            switch (FormCriterion.getCriterion(formCriterion)) {
                case TASK_USER_NAME:
                    value = activityForm.getUserId();
                    break;
                case PROCESS_ID:
                    value = activityForm.getProcessId();
                    break;
                case ACTIVITY_ID:
                    value = activityForm.getActivityId();
                    break;
                default:
                    value = activityForm.getContextCriteria().get(formCriterion);
                    break;
            }
        }

        // Never returns null; an unresolved criterion becomes "".
        return StringUtils.defaultString(value);
    }

    private Map<String, Mapping> buildMappings(ActivityForm activityForm, DataChooser dataChooser, String rowNo) {
        Map<String, Mapping> mappings = new HashMap<>();
        List<String> chooserElementIds = dataChooser.getChooserElementIds();
        List<String> formElementIds = dataChooser.getFormElementIds();
        Map<String, Boolean> mappingChecks = dataChooser.getMappingChecks();
        // Both the form element ids and the mapping checks must be present, otherwise no mappings
        // are sent.
        if (CollectionUtils.isNotEmpty(formElementIds) && MapUtils.isNotEmpty(mappingChecks)) {
            for (int i = 0; i < formElementIds.size(); i++) {
                String formElementId = formElementIds.get(i);
                // Only form elements whose check is true become mappings. They are keyed by
                // chooser element id, so a repeated chooser id keeps the last one.
                if (mappingChecks.get(formElementId)) {
                    String mappingId = chooserElementIds.get(i);
                    String mappingValue = buildMappingValue(activityForm, formElementId);
                    Mapping mapping = buildMapping(mappingId, formElementId, mappingValue, rowNo);
                    mappings.put(mappingId, mapping);
                }
            }
        }
        return mappings;
    }

    private String buildMappingValue(ActivityForm activityForm, String formElementId) {
        // Form variables win over the activity context; a name found in neither maps to "".
        if (activityForm.getVariables().containsKey(formElementId)) {
            return StringUtils.defaultString(activityForm.getVariables().get(formElementId));
        }

        if (activityForm.getActivityContext().containsKey(formElementId)) {
            return StringUtils.defaultString(String.valueOf(activityForm.getActivityContext().get(formElementId)));
        }

        return "";
    }

    private Mapping buildMapping(String mappingId, String formElementId, String mappingValue, String rowNo) {
        // Inside a grid each mapping is narrowed to the value of its row.
        if (StringUtils.isNotBlank(rowNo)) {
            mappingValue = rebuildMappingValue(mappingValue, rowNo);
        }
        return new Mapping(mappingId, formElementId, mappingValue);
    }

    private String rebuildMappingValue(String mappingValue, String rowNo) {
        // A value without ';' is treated as the same for every row. "x" gives "x" for any row,
        // while "x;y" at row 1 gives "y". As with criteria, a row past the last entry falls
        // back to the whole value.
        if (mappingValue.contains(";")) {
            String[] mappingValueSplit = mappingValue.split(";", -1);
            int row = Integer.parseInt(rowNo);
            return row < mappingValueSplit.length ? mappingValueSplit[row] : mappingValue;
        }
        return mappingValue;
    }

    /**
     * The keys list drives the loop, and values are taken from the same position in the values
     * list.
     */
    private Map<String, String> buildCustomKeys(DataChooser dataChooser) {
        Map<String, String> customKeys = new HashMap<>();
        List<String> customKeysKeys = dataChooser.getCustomKeysKeys();
        List<String> customKeysValues = dataChooser.getCustomKeysValues();
        if (CollectionUtils.isNotEmpty(customKeysKeys) && CollectionUtils.isNotEmpty(customKeysValues)) {
            for (int i = 0; i < customKeysKeys.size(); i++) {
                String customKeysKey = customKeysKeys.get(i);
                String customKeyValue = buildCustomKeyValue(customKeysValues, i);
                customKeys.put(customKeysKey, customKeyValue);
            }
        }
        return customKeys;
    }

    private String buildCustomKeyValue(List<String> customKeysValues, int i) {
        String customKeyValue = customKeysValues.get(i);
        // Null or blank values are stored unchanged; only non-blank ones go through
        // FormUtils.decodeWithUrlEncoder.
        if (StringUtils.isNotBlank(customKeyValue)) {
            return FormUtils.decodeWithUrlEncoder(customKeyValue);
        }
        return customKeyValue;
    }

    private String buildFormFieldErrorMessage(ActivityForm activityForm, DataChooserValidator validator) {
        Locale locale = activityForm.getLocale();
        // Form-field message: the translated Lista_rozwijana text, a space, then the wrong-value
        // or wrong-mapping part, with no closing period.
        StringBuffer errorMessage = new StringBuffer();
        errorMessage
                .append(formTranslator.translateMessage(locale, "Lista_rozwijana"));
        errorMessage.append(" ");
        errorMessage.append(buildWrongMappingErrorMessage(activityForm, validator));
        return errorMessage.toString();
    }

    private String buildVariableSetFieldErrorMessage(ActivityForm activityForm, DataChooserValidator validator, DataField dataField,
                                                     VariableSetInfo variableSetInfo, String rowNo) {
        Locale locale = activityForm.getLocale();
        String packageId = activityForm.getPackageId();
        String processDefId = activityForm.getProcessDefId();

        // Grid message: Lista_rozwijana, the bold field name, w_tabelce_dynamicznej, the bold set
        // title when one is set, w_wierszu, the bold row, the mapping part and a period.
        StringBuffer errorMessage = new StringBuffer();
        errorMessage
                .append(formTranslator.translateMessage(locale, "Lista_rozwijana"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        errorMessage.append(formTranslator.translateVariableName(locale, dataField, packageId, processDefId));
        errorMessage.append("</b>");
        errorMessage.append(" ");
        errorMessage.append(formTranslator.translateMessage(locale, "w_tabelce_dynamicznej"));
        errorMessage.append(" ");
        if (StringUtils.isNotBlank(variableSetInfo.getTitle())) {
            errorMessage.append("<b>");
            errorMessage.append(variableSetInfo.getTitle());
            errorMessage.append("</b>");
            errorMessage.append(" ");
        }
        errorMessage.append(formTranslator.translateMessage(locale, "w_wierszu"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        // Rows are counted from 0 internally but shown from 1, so rowNo "2" prints as 3.
        errorMessage.append(Integer.parseInt(rowNo) + 1);
        errorMessage.append("</b>");
        errorMessage.append(" ");
        errorMessage.append(buildWrongMappingErrorMessage(activityForm, validator));
        errorMessage.append(".");
        return errorMessage.toString();
    }

    private String buildWrongMappingErrorMessage(ActivityForm activityForm, DataChooserValidator validator) {
        // Reads the error left by the validator's last validateDataChooser call, which is the
        // failed one because validateComboBox stops at the first failure.
        DcValidationError error = validator.getValidationError();
        Locale locale = activityForm.getLocale();

        StringBuffer errorMessage = new StringBuffer();
        // The offending field is named only when the error points at a data field that exists on
        // this form; otherwise the generic posiada_nieprawidlowa_wartosc text is used.
        if (hasCorrectMappingVariableId(activityForm, error)) {
            DataField dataField = activityForm.getDataFields()
                    .getDataField(error.getMappingVariableId());
            String packageId = activityForm.getPackageId();
            String processDefId = activityForm.getProcessDefId();
            errorMessage
                    .append(formTranslator.translateMessage(locale, "nie_moze_zostac_zweryfikowana_z_powodu_blednej_wartosci_w_polu"));
            errorMessage.append(" ");
            errorMessage.append("<b>");
            errorMessage.append(formTranslator.translateVariableName(locale,
                    dataField, packageId, processDefId));
            errorMessage.append("</b>");
        } else {
            errorMessage.append(formTranslator.translateMessage(locale, "posiada_nieprawidlowa_wartosc"));
        }
        return errorMessage.toString();
    }

    private boolean hasCorrectMappingVariableId(ActivityForm activityForm,
                                               DcValidationError error) {
        // Short-circuit order keeps this null-safe: no error, or a blank id, gives false before
        // the data fields are searched.
        return error != null
                && StringUtils.isNotBlank(error.getMappingVariableId())
                && activityForm.getDataFields().containsElement(
                error.getMappingVariableId());
    }

    private String buildErrorVariableId(DataField dataField, DataChooserValidator validator) {
        DcValidationError error = validator.getValidationError();
        // Unlike hasCorrectMappingVariableId, this does not check that the id is a form data
        // field. The grid error can therefore be filed under the mapping variable even when the
        // message uses the generic text.
        if (error != null && StringUtils.isNotBlank(error.getMappingVariableId())) {
            return error.getMappingVariableId();
        }
        return dataField.getId();
    }
}
