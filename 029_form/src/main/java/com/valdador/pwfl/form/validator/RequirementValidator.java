/*
 * Flags fields whose data field has the REQUIREMENT extended attribute set to YES and whose value
 * is blank, and adds a translated error to ValidationErrors. The flow follows the regex check:
 * hidden fields are skipped, a null value becomes "", and dynamic table values are split on ";"
 * and checked row by row with a zero-based index. Unlike the regex check, a table column is
 * checked only when it has some content or the set reports a positive size.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.Locale;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Validator("requirementValidator")
public class RequirementValidator implements ValdadorFormValidator {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden,
            ValidationErrors validationErrors) {
        if (shouldValidate(hidden)) {
            // A null value becomes "", which counts as blank, so a missing required field is
            // reported.
            String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
            DataField dataField = activityForm.getDataFields().getDataField(variableId);
            if (isValueInvalid(dataField, variableValue)) {
                String errorMessage = buildFormFieldErrorMessage(activityForm);
                validationErrors.addFormFieldError(variableId, errorMessage);
            }
        }
    }

    @Override
    public void validateVariableSetField(ActivityForm activityForm, String variableId, boolean hidden,
            VariableSetInfo variableSetInfo, ValidationErrors validationErrors) {
        if (shouldValidate(hidden)) {
            String variableValues = StringUtils.defaultString(activityForm.getVariables().get(variableId));
            // Without this guard, an empty table would still be checked: "".split(";", -1) returns
            // one empty entry, which would cause a false error on row 0.
            if (shouldValidateVariableSetField(variableValues, variableSetInfo)) {
                DataField dataField = activityForm.getDataFields().getDataField(variableId);
                int rowNo = 0;
                for (String variableValue : variableValues.split(";", -1)) {
                    if (isValueInvalid(dataField, variableValue)) {
                        String errorMessage = buildVariableSetFieldErrorMessage(activityForm, dataField,
                                variableSetInfo, rowNo);
                        validationErrors.addVariableSetFieldError(variableSetInfo.getId(),
                                rowNo, variableId, errorMessage);
                    }
                    rowNo++;
                }
            }
        }
    }

    private boolean shouldValidate(boolean hidden) {
        return BooleanUtils.isFalse(hidden);
    }

    private boolean shouldValidateVariableSetField(String variableValues, VariableSetInfo variableSetInfo) {
        // A null size counts as zero.
        int variableSetSize = variableSetInfo.getSize() == null ? 0 : variableSetInfo.getSize();
        // Skips only when the values are empty and the size is not positive; an empty string with
        // size 2 is still checked.
        if (!StringUtils.isNotEmpty(variableValues) && variableSetSize <= 0) {
            return false;
        }
        return true;
    }

    private boolean isValueInvalid(DataField dataField, String variableValue) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        // isBlank makes whitespace-only input such as "  " count as missing.
        return (ExtAttrUtils.hasExtAttr(extAttrs, "REQUIREMENT", "YES") && StringUtils.isBlank(variableValue));
    }

    private String buildFormFieldErrorMessage(ActivityForm activityForm) {
        return formTranslator.translateMessage(activityForm.getLocale(), "To_pole_jest_wymagane");
    }

    private String buildVariableSetFieldErrorMessage(ActivityForm activityForm,
            DataField dataField, VariableSetInfo variableSetInfo, int rowNo) {
    	Locale locale = activityForm.getLocale();
    	String packageId = activityForm.getPackageId();
    	String processDefId = activityForm.getProcessDefId();

        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append(formTranslator.translateMessage(locale,"Indeks_o_nazwie"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        errorMessage.append(formTranslator.translateVariableName(locale, dataField, packageId, processDefId));
        errorMessage.append("</b>");
        errorMessage.append(" ");
        // Here both the table phrase and the title are left out when the title is blank.
        if (StringUtils.isNotBlank(variableSetInfo.getTitle())) {
            errorMessage.append(formTranslator.translateMessage(locale,"w_tabelce_dynamicznej"));
        	errorMessage.append(" ");
            errorMessage.append("<b>");
            errorMessage.append(variableSetInfo.getTitle());
            errorMessage.append("</b>");
            errorMessage.append(" ");
        }
        errorMessage.append(formTranslator.translateMessage(locale,"w_wierszu"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        // One-based row number for display; index 0 is shown as 1.
        errorMessage.append((rowNo + 1));
        errorMessage.append("</b>");
        errorMessage.append(" ");
        errorMessage.append(formTranslator.translateMessage(locale,"jest_wymagany"));
        errorMessage.append(".");

        return errorMessage.toString();
    }
}
