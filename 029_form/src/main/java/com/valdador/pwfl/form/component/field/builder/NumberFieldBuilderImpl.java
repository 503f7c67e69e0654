/*
 * Builds numeric input fields for workflow variables or for archive document-class indexes. Both
 * paths run buildBase, which allows decimals only for floats and turns off exponents, the trigger,
 * key navigation and the mouse wheel. For floats it also sets unlimited display precision plus a
 * stored precision and a format from extended attributes. The variable path takes separators, an
 * optional empty value and translated invalid-number text from the activity. The index path uses
 * system-wide separators.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.VariableSetDefaults;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.format.FormatConstants;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("numberFieldBuilder")
public class NumberFieldBuilderImpl implements NumberFieldBuilder {

    @Autowired
    private FieldBuilder fieldBuilder;

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public ExtendedNumberField build(ActivityInfo activityInfo, DataField dataField, boolean hidden, boolean isFloat) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        // One translated message serves as both the invalid and the not-a-number text; floats and
        // integers use different keys.
        String invalidText = buildInvalidText(activityInfo.getLocale(), isFloat);

        ExtendedNumberField field = new ExtendedNumberField(true);
        field = (ExtendedNumberField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field = buildBase(field, extAttrs, isFloat);
        field.setInvalidText(invalidText);

        field.setNanText(invalidText);
        field.setDecimalSeparator(activityInfo.getDecimalSeparator());
        field.setThousandSeparator(buildThousandSeparator(activityInfo, extAttrs));

        // Overrides the field's empty value only when the activity configures one.
        if (activityInfo.getNumberfieldEmptyValue() != null) {
            field.setEmptyValue(activityInfo.getNumberfieldEmptyValue());
        }

        return field;
    }

    private String buildInvalidText(Locale locale, boolean isFloat) {
        if (isFloat) {
            return formTranslator.translateMessage(locale, "Pole_musi_posiadac_wartosc_liczbowa");
        } else {
            return formTranslator.translateMessage(locale, "Pole_musi_posiadac_wartosc_calkowita");
        }
    }

    /**
     * A non-empty THOUSAND_SEPARATOR attribute wins over the activity's setting, and the marker
     * <NONE> becomes an empty string. Example: with the attribute absent and the activity
     * separator " ", the result is " ".
     */
    private String buildThousandSeparator(ActivityInfo activityInfo, ExtendedAttributes extAttrs) {
        String thousandSeparator = ExtAttrUtils.getExtAttrValue(extAttrs, "THOUSAND_SEPARATOR");
        thousandSeparator = StringUtils.defaultIfEmpty(thousandSeparator, activityInfo.getThousandSeparator());
        if (thousandSeparator.equals("<NONE>"))
            return "";
        return thousandSeparator;
    }

    private ExtendedNumberField buildBase(ExtendedNumberField field, ExtendedAttributes extAttrs,
                                          boolean isFloat) {
        // Integer fields disallow decimals here; for floats, buildAllowDecimals below only affects
        // the stored precision, not this flag.
        field.setAllowDecimals(isFloat);
        field.setAllowExponential(false);
        field.setAutoStripChars(true);
        field.setHideTrigger(true);
        field.setKeyNavEnabled(false);
        field.setMouseWheelEnabled(false);

        if (isFloat) {
            boolean allowDecimals = buildAllowDecimals(extAttrs);
            // Input precision stays unlimited, while the stored precision may be limited by the
            // attributes.
            field.setDecimalPrecision(FormatConstants.UNLIMITED_DECIMAL_PRECISION);
            field.setDbDecimalPrecision(buildDecimalPrecision(extAttrs, allowDecimals));
            field.setFloatFormat(buildFloatFormat(extAttrs));
            field.setSubmitLocaleSeparator(false);
            field.setShowTrailingZeroes(false);
        }

        return field;
    }

    @Override
    public ExtendedNumberField build(DocumentClassIndex index, boolean readOnly, boolean isFloat, Locale locale) {
        ExtendedNumberField field = new ExtendedNumberField(true);

        field = (ExtendedNumberField) fieldBuilder.build(field, index, readOnly, locale);
        // With null attributes, buildDecimalPrecision returns NO_DECIMAL_PRECISION and
        // buildFloatFormat returns null for float fields.
        field = buildBase(field, null, isFloat);
        field.setDecimalSeparator(FormUtils.buildDecimalSeparator());
        //uses the system parameter's default value
        field.setThousandSeparator(DefinedSystemParameter.ACTIVITYFORM_THOUSANDSEPARATOR.getDefaultValue()
                .toString());

        return field;
    }

    /**
     * Only a DT_ALLOW_DECIMALS attribute equal to FormBuilderConstants.FALSE disables decimals;
     * otherwise the VariableSetDefaults value applies.
     */
    private Boolean buildAllowDecimals(ExtendedAttributes extAttrs) {
        if (extAttrs != null && ExtAttrUtils.hasExtAttr(extAttrs, "DT_ALLOW_DECIMALS", FormBuilderConstants.FALSE)) {
            return false;
        } else {
            return VariableSetDefaults.ALLOW_DECIMALS;
        }

    }

    /**
     * DECIMAL_PRECISION takes priority over DT_DECIMAL_PRECISION, and a missing or non-integer
     * value falls back to unlimited. Example: DT_DECIMAL_PRECISION "2" alone gives 2, while "abc"
     * gives UNLIMITED_DECIMAL_PRECISION.
     */
    private Integer buildDecimalPrecision(ExtendedAttributes extAttrs, boolean allowDecimals) {
        if (allowDecimals && extAttrs != null) {
            String decimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DECIMAL_PRECISION");
            if (decimalPrecision == null) {
                decimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_DECIMAL_PRECISION");
            }
            return NumberUtils.toInt(decimalPrecision, FormatConstants.UNLIMITED_DECIMAL_PRECISION);
        } else {
            return VariableSetDefaults.NO_DECIMAL_PRECISION;
        }
    }

    /**
     * FORMAT takes priority over DT_FORMAT; the result is null when there are no attributes or
     * when neither attribute is set.
     */
    private String buildFloatFormat(ExtendedAttributes extAttrs) {
        if (extAttrs == null) {
            return null;
        }
        String floatFormat = ExtAttrUtils.getExtAttrValue(extAttrs, "FORMAT");
        return floatFormat != null ? floatFormat : ExtAttrUtils.getExtAttrValue(extAttrs, "DT_FORMAT");
    }
}
