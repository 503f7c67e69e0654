/*
 * Checks a form variable against the regular expression in its data field's REG_EXPRESSION
 * extended attribute and records a translated error when the value does not match in full. Single
 * fields and dynamic table columns both use isValueInvalid. A table column holds all its rows in
 * one semicolon-separated string, so each row is tested on its own and reported by row index.
 * Hidden fields are skipped, and a missing value counts as an empty string, which is never
 * reported.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.util.object.VariableSetInfo;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Validator("regexValidator")
public class RegexValidator implements ValdadorFormValidator {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public void validateFormField(ActivityForm activityForm, String variableId, boolean hidden,
            ValidationErrors validationErrors) {
        if (shouldValidate(hidden)) {
            // A null variable becomes "", and isValueInvalid accepts empty values, so an absent
            // variable raises no error here.
            String variableValue = StringUtils.defaultString(activityForm.getVariables().get(variableId));
            DataField dataField = activityForm.getDataFields().getDataField(variableId);
            if (isValueInvalid(activityForm, dataField, variableValue)) {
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
            DataField dataField = activityForm.getDataFields().getDataField(variableId);
            int rowNo = 0;
            // The limit of -1 keeps trailing empty entries so the count matches the table rows;
            // for example "a;;b;" yields four entries, rows 0 to 3.
            for (String variableValue : variableValues.split(";",-1)) {
                if (isValueInvalid(activityForm, dataField, variableValue)) {
                    String errorMessage = buildVariableSetFieldErrorMessage(activityForm, 
                            dataField, variableSetInfo, rowNo);
                    validationErrors.addVariableSetFieldError(variableSetInfo.getId(),
                            rowNo, variableId, errorMessage);
                }
                // The counter advances for every entry, valid or not, so reported indexes stay
                // aligned with table rows.
                rowNo++;
            }
        }
    }
    
    private boolean shouldValidate(boolean hidden) {
        // With a primitive argument this is simply the negation of hidden.
        return BooleanUtils.isFalse(hidden);
    }

    public boolean isValueInvalid(ActivityForm activityForm, DataField dataField,
            String variableValue) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        // An empty value passes even when the pattern would reject it, and a field without the
        // attribute is never invalid.
        if (ExtAttrUtils.hasExtAttr(extAttrs, "REG_EXPRESSION") && StringUtils.isNotEmpty(variableValue)) {
            String regex = ExtAttrUtils.getExtAttrValue(extAttrs, "REG_EXPRESSION");
            return isRegularExpressionNotFulfilled(variableValue, regex);
        }
        return false;
    }

    private boolean isRegularExpressionNotFulfilled(String variableValue, String regex) {
        // The pattern is compiled again on each call; a malformed expression in the attribute
        // throws PatternSyntaxException out of the validation.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(variableValue);
        // matches() requires the whole value to match, not just a part of it; with the pattern \d+
        // the value "12a" is invalid.
        return !matcher.matches();
    }

    private String buildFormFieldErrorMessage(ActivityForm activityForm) {
    	return formTranslator.translateMessage(activityForm.getLocale(),
        		"Pole_ma_wartosc_niezgodna_z_szablonem");
    }

    private String buildVariableSetFieldErrorMessage(ActivityForm activityForm,
            DataField dataField, VariableSetInfo variableSetInfo, int rowNo) {
    	Locale locale = activityForm.getLocale();
    	String packageId = activityForm.getPackageId();
    	String processDefId = activityForm.getProcessDefId();
    	
        // Builds an HTML message with the translated variable name, the table title if it is not
        // blank, and the row number in bold; the table phrase is always included, even when the
        // title is left out.
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append(formTranslator.translateMessage(locale,"Indeks_o_nazwie"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        errorMessage.append(formTranslator.translateVariableName(locale, dataField, packageId, processDefId));
        errorMessage.append("</b>");
        errorMessage.append(" ");
        errorMessage.append(formTranslator.translateMessage(locale,"w_tabelce_dynamicznej"));
        errorMessage.append(" ");
        if (StringUtils.isNotBlank(variableSetInfo.getTitle())) {
	        errorMessage.append("<b>");
	        errorMessage.append(variableSetInfo.getTitle());
	        errorMessage.append("</b>");
	        errorMessage.append(" ");
        }
        errorMessage.append(formTranslator.translateMessage(locale,"w_wierszu"));
        errorMessage.append(" ");
        errorMessage.append("<b>");
        // Converts the zero-based index to the one-based row shown to users, so row 0 appears as
        // 1.
        errorMessage.append((rowNo + 1));
        errorMessage.append("</b>");
        errorMessage.append(" ");
        errorMessage.append(formTranslator.translateMessage(locale,"ma_wartosc_nie_zgodna_z_szablonem"));
        errorMessage.append(".");

        return errorMessage.toString();
    }
}
