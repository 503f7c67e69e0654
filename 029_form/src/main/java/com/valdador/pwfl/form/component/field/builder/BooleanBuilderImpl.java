package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.LabelAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("booleanBuilder")
public class BooleanBuilderImpl implements BooleanBuilder {
	
	@Autowired
	private FieldBuilder fieldBuilder;
	@Autowired
    private FormTranslator formTranslator;

	/**
	 * Provides building appropriate Ext JS boolean Checkbox instance from data field.
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @param hidden flag that informs if generated field will be hidden
	 * @return Checkbox instance
	 */
	@Override
	public Checkbox build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		
		Checkbox field = new Checkbox("booleancheckbox");
		field = (Checkbox) fieldBuilder.build(field, activityInfo, dataField, hidden);
		// The id follows the "<dataFieldId>_input_<itemNo>" pattern with item 0. For example,
		// "flag" gives "flag_input_0".
		field.setInputId(buildInputId(dataField));
		// An unchecked box submits FALSE and a checked one submits TRUE.
		field.setUncheckedValue(FormBuilderConstants.FALSE);
		// This reads the value set by fieldBuilder.build, so it must stay after that call.
		field.setChecked(buildChecked(field.getValue()));
		field.setInputValue(FormBuilderConstants.TRUE);
		field.setBlankText(buildBlankText(activityInfo));
		return field;
	}
	
	/**
	 * Provides building appropriate Ext JS boolean Checkbox instance from custom index.
	 * @param index data field DTO object containing all possible indices
	 * @param readOnly flag that informs if generated field will be read only
	 * @param locale language that is currently used
	 * @return Checkbox instance
	 */
	@Override
	public Checkbox build(DocumentClassIndex index, boolean readOnly, Locale locale) {
		
		// This index-based variant sets no input id, no checked state and no blank text. Blank
		// values are always allowed here.
		Checkbox field = new Checkbox("booleancheckbox");
		field = (Checkbox) fieldBuilder.build(field, index, readOnly, locale);
		field.setUncheckedValue(FormBuilderConstants.FALSE);
		field.setInputValue(FormBuilderConstants.TRUE);
		field.setAllowBlank(FormBuilderConstants.TRUE);
		field.setLabelAlign(LabelAlignment.LEFT);
		field.setReadOnly(readOnly);
		return field;
	}
	
	/**
	 * Returns input ID.
	 * @param dataField FES data field
	 * @return input ID
	 */
	private String buildInputId(DataField dataField) {
		
		StringBuilder inputId = new StringBuilder();
		inputId.append(dataField.getId());
		inputId.append("_input_");
		inputId.append("0");
		return inputId.toString();
	}
	
	/**
	 * Returns boolean value that indicates if field should be checked.
	 * The value may be either a Boolean or a String object.
	 * @param value any object containing the value of field
	 * @return true if field should be checked, false otherwise
	 */
	private Boolean buildChecked(Object value) {
		
		// A Boolean is used as it is. A string matches the string form of TRUE or "on", ignoring
		// case. Anything else, including null, is unchecked.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String stringValue = (String) value;
			return StringUtils.equalsIgnoreCase(stringValue, FormBuilderConstants.TRUE.toString()) || StringUtils.equalsIgnoreCase(stringValue, "ON");
		}
		return false;
	}
	
	/**
	 * Returns configuration parameter determining behavior of checkbox field before 
	 * it gets the value assigned.
	 * @param activityInfo object encapsulating information about activity
	 * @return blank text
	 */
	private String buildBlankText(ActivityInfo activityInfo) {
	    return formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
	}
}
