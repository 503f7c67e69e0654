package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.format.FormatConstants;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("amountFieldBuilder")
public class AmountFieldBuilderImpl implements AmountFieldBuilder {
	
	@Autowired
	private TextFieldBuilder textFieldBuilder;
	@Autowired
    private FormTranslator formTranslator;

	/**
	 * Provides building appropriate Ext JS NumberField instance from data field. 
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @param hidden flag that informs if generated field will be hidden
	 * @param isFloat flag that informs if generated field will be float type
	 * @return NumberField instance
	 */
	@Override
	public ExtendedNumberField build(ActivityInfo activityInfo, DataField dataField, boolean hidden, boolean isFloat) {
		
		// The same translated message is used both for invalid input and for input that is not a
		// number.
		String invalidText = buildInvalidText(activityInfo);
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		boolean allowDecimals = buildAllowDecimals(extAttrs);
		
		// The text field builder runs first and buildBase runs after it, so the number-specific
		// settings below replace anything the text field builder set.
		ExtendedNumberField field = new ExtendedNumberField(true);
		field = (ExtendedNumberField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
		field = buildBase(field, activityInfo, dataField, isFloat);
		field.setInvalidText(invalidText);
		field.setNanText(invalidText);
		field.setFloatFormat("0,000.00");
		// This runs after buildBase. It replaces the activity-level separator that buildBase sets
		// for float fields with the data field's DT_DECIMAL_SEPARATOR, when that attribute is
		// present.
		field.setDecimalSeparator(buildDecimalSeparator(activityInfo, extAttrs));
		// Typing and display have unlimited decimals. The stored precision is set separately on
		// the next line.
		field.setDecimalPrecision(FormatConstants.UNLIMITED_DECIMAL_PRECISION);
		// allowDecimals only affects the stored precision here and is not set on the field. When
		// DT_ALLOW_DECIMALS is false, the stored precision is NO_DECIMAL_PRECISION.
		field.setDbDecimalPrecision(buildDecimalPrecision(extAttrs, allowDecimals));
		return field;
	}
	
	/**
	 * Builds unique properties for NumberField instance generated from data field. 
	 * @param field Ext JS NumberField instance
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @param isFloat flag that informs if generated field will be float type
	 * @return NumberField instance
	 */
	private ExtendedNumberField buildBase(ExtendedNumberField field, ActivityInfo activityInfo, DataField dataField,
			boolean isFloat) {
		
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		
		field.setAllowExponential(false);
		field.setAutoStripChars(true);
		field.setThousandSeparator(buildThousandSeparator(activityInfo, extAttrs));
		field.setHideTrigger(true);
		field.setKeyNavEnabled(false);
		field.setMouseWheelEnabled(false);
		// The field's own empty value is replaced only when the activity configures one.
		if (activityInfo.getNumberfieldEmptyValue() != null) {
			field.setEmptyValue(activityInfo.getNumberfieldEmptyValue());
		}
		if(isFloat) {
			// Float fields take the activity's decimal separator and show trailing zeroes.
			field.setDecimalSeparator(activityInfo.getDecimalSeparator());
			field.setSubmitLocaleSeparator(false);
			field.setShowTrailingZeroes(true);
		}
		return field;
	}
	
	/**
	 * Returns thousand separator used in generated field.
	 * @param activityInfo object encapsulating information about activity
	 * @param extAttrs extended attributes
	 * @return thousand separator
	 */
	private String buildThousandSeparator(ActivityInfo activityInfo, ExtendedAttributes extAttrs) {
		
		String thousandSeparator = ExtAttrUtils.getExtAttrValue(extAttrs, "THOUSAND_SEPARATOR");
		// A missing or empty THOUSAND_SEPARATOR attribute falls back to the activity's separator.
		thousandSeparator = StringUtils.defaultIfEmpty(thousandSeparator, activityInfo.getThousandSeparator());
		// The "<NONE>" marker turns off grouping by returning an empty separator.
		if (thousandSeparator.equals("<NONE>")) {
			return "";
		}
		else {
			return thousandSeparator;
		}
	}
	
	/**
	 * Returns text that informs of invalid data in field.
	 * @param activityInfo object encapsulating information about activity
	 * @return invalid text
	 */
	private String buildInvalidText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Pole_musi_posiadac_wartosc_liczbowa");
	}
	
	/**
	 * Provides building appropriate Ext JS NumberField instance from data field. 
	 * Built field is grid cell editor.
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @param isFloat flag that informs if generated field will be float type
	 * @return NumberField instance
	 */
	@Override
	public ExtendedNumberField buildGridEditor(ActivityInfo activityInfo, DataField dataField, boolean isFloat) {
		
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		ExtendedNumberField field = new ExtendedNumberField();
		field = (ExtendedNumberField) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
		field = buildBase(field, activityInfo, dataField, isFloat);
		// Non-float editors never allow decimals. For float editors this value is replaced below
		// by the DT_ALLOW_DECIMALS setting.
		field.setAllowDecimals(isFloat);
		
		if (isFloat) {
			boolean allowDecimals = buildAllowDecimals(extAttrs);
			field.setAllowDecimals(allowDecimals);
			field.setDecimalSeparator(buildDecimalSeparator(activityInfo, extAttrs));
			field.setDecimalPrecision(FormatConstants.UNLIMITED_DECIMAL_PRECISION);
			field.setDbDecimalPrecision(buildDecimalPrecision(extAttrs, allowDecimals));
		}
		
		return field;
	}

	/**
	 * Returns boolean value that indicates if field can contain decimals.
	 * @param extAttrs extended attributes
	 * @return flag indicating if decimal values are allowed
	 */
	private Boolean buildAllowDecimals(ExtendedAttributes extAttrs) {
		
		// Only an explicit FALSE value disables decimals. A missing attribute or any other value
		// falls back to ALLOW_DECIMALS.
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_ALLOW_DECIMALS", FormBuilderConstants.FALSE)) {
			return false;
		}
		else {
			return FormBuilderConstants.ALLOW_DECIMALS;
		}
	}
	
	/**
	 * Returns decimal separator for amount data field. 
	 * @param activityInfo object encapsulating information about activity
	 * @param extAttrs extended attributes
	 * @return decimal separator
	 */
	private String buildDecimalSeparator(ActivityInfo activityInfo, ExtendedAttributes extAttrs) {
		
		String dtDecimalSeparator = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_DECIMAL_SEPARATOR");
		return StringUtils.defaultIfEmpty(dtDecimalSeparator, activityInfo.getDecimalSeparator());
	}
	
	/**
	 * Returns database decimal precision.
	 * @param extAttrs extended attributes 
	 * @param allowDecimals flag that indicates if decimal values are allowed
	 * @return decimal precision
	 */
	private Integer buildDecimalPrecision(ExtendedAttributes extAttrs, boolean allowDecimals) {
		
		if (!allowDecimals) {
			return FormBuilderConstants.NO_DECIMAL_PRECISION;
		}
		
		// DECIMAL_PRECISION takes priority. DT_DECIMAL_PRECISION is read only when
		// DECIMAL_PRECISION is absent (null), not when it is empty.
		String dtDecimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DECIMAL_PRECISION");
		if (dtDecimalPrecision == null) {
			dtDecimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_DECIMAL_PRECISION");
		}
		// A null or non-numeric value gives AMOUNT_DECIMAL_PRECISION. For example, "3" gives 3,
		// while "" or "abc" give the default.
		return NumberUtils.toInt(dtDecimalPrecision, FormatConstants.AMOUNT_DECIMAL_PRECISION);
	}
}
