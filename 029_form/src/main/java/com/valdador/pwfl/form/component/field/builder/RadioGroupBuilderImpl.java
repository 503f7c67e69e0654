/*
 * Builds a RadioGroup from a workflow data field. The common field setup comes first, and then the
 * value, the required-field text and the options are added. The options come from the
 * newline-separated VALUES extended attribute, with one extra hidden option for an empty
 * selection. After the options exist, the group's read-only flag is copied to each of them, and a
 * VERTICAL alignment lays them out in one column.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Radio;
import com.valdador.pwfl.form.component.field.RadioGroup;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CheckboxRadioGroupValue;
import com.valdador.pwfl.form.util.object.builder.CheckboxRadioGroupValueBuilder;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("radioGroupBuilder")
public class RadioGroupBuilderImpl implements RadioGroupBuilder {
	
	@Autowired
	private FieldBuilder fieldBuilder;
	@Autowired
	private CheckboxRadioGroupValueBuilder checkboxRadioGroupValueBuilder;
	@Autowired
	private RadioBuilder radioBuilder;	
	@Autowired
	private FormTranslator formTranslator;	

	@Override
	public RadioGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		RadioGroup field = new RadioGroup();
		// The shared field builder sets the common properties first, so the settings below
		// override anything it set for the same properties.
		field = (RadioGroup) fieldBuilder.build(field, activityInfo, dataField, hidden);
		field.setWidth(null);
		field.setValue(buildValue(activityInfo, dataField));
		field.setBlankText(buildBlankText(activityInfo));
		field.setItems(buildItems(dataField));
		// This must run after setItems, because it walks the option list; a null or false
		// read-only flag leaves the options as the radio builder made them.
		if (BooleanUtils.isTrue(field.getReadOnly())) {
			field.getItems().forEach(item -> item.setReadOnly(true));
		}
		String alignmentValue = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "ALIGNMENT");
		// Any ALIGNMENT value other than exactly "VERTICAL", or no attribute at all, keeps the
		// default column layout.
		boolean isVertical = (alignmentValue != null && alignmentValue.equals("VERTICAL"));
		if (isVertical) {
			field.setVertical(true);
			field.setColumns(1);
		}

		return field;
	}
	
	private CheckboxRadioGroupValue buildValue(ActivityInfo activityInfo, DataField dataField) {
		return checkboxRadioGroupValueBuilder.build(activityInfo, dataField);
	}
	
	private String buildBlankText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
	}
	
	private List<Radio> buildItems(DataField dataField) {
		List<Radio> items = new ArrayList<>();
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		// Example: VALUES "Yes\nNo" gives options "Yes" as item 0 and "No" as item 1, then the
		// hidden empty option as item 2.
		String values = ExtAttrUtils.getExtAttrValue(extAttrs, "VALUES");
		int itemNo = 0;
		for (String value : values.split("\n")) {
			items.add(buildItem(dataField, value, itemNo));
			itemNo++;
		}
		// hidden item representing the empty selection
		Radio emptyValue = buildItem(dataField, "", itemNo);
		emptyValue.setHidden(true);
		emptyValue.setEmptyRadio(true);
		items.add(emptyValue);
		return items;
	}

	private Radio buildItem(DataField dataField, String value, int itemNo) {
		return radioBuilder.build(dataField, value, itemNo);
	}

}
