package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.CheckboxGroup;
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

@Builder("checkboxGroupBuilder")
public class CheckboxGroupBuilderImpl implements CheckboxGroupBuilder {
	
	@Autowired
	private FieldBuilder fieldBuilder;
	@Autowired
	private CheckboxRadioGroupValueBuilder checkboxRadioGroupValueBuilder;
	@Autowired
	private CheckboxBuilder checkboxBuilder;
	@Autowired
    private FormTranslator formTranslator;

	/**
	 * Provides building appropriate Ext JS CheckboxGroup instance from data field.
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @param hidden flag that informs if generated field will be hidden
	 * @return CheckboxGroup instance
	 */
	@Override
	public CheckboxGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		
		CheckboxGroup field = new CheckboxGroup();
		field = (CheckboxGroup) fieldBuilder.build(field, activityInfo, dataField, hidden);
		// This clears the width that fieldBuilder.build set on the group.
		field.setWidth(null);
		field.setValue(buildValue(activityInfo, dataField));
		field.setBlankText(buildBlankText(activityInfo));
	    // Items are built from scratch, so read-only state has to be copied onto them after they
	    // are set. Items may also be read only through their own READONLY attribute.
	    field.setItems(buildItems(dataField));
	    // isTrue treats a null read-only flag as false.
	    if (BooleanUtils.isTrue(field.getReadOnly())) {
            field.getItems().stream().forEach(item -> item.setReadOnly(true));
        }
		return field;
	}
	
	/**
	 * Returns helper object that stores selected checkboxes of checkbox group.
	 * @param activityInfo object encapsulating information about activity
	 * @param dataField FES data field
	 * @return helper object
	 */
	private CheckboxRadioGroupValue buildValue(ActivityInfo activityInfo, DataField dataField) {
		return checkboxRadioGroupValueBuilder.build(activityInfo, dataField);
	}
	
	/**
	 * Returns configuration parameter determining behavior of checkbox group field before 
	 * it gets the value assigned.
	 * @param activityInfo object encapsulating information about activity
	 * @return blank text
	 */
	private String buildBlankText(ActivityInfo activityInfo) {
	    return formTranslator.translateMessage(activityInfo, "To_pole_jest_wymagane");
	}
	
	/**
	 * Returns array of possible checkbox choices that belong to the checkbox group field.
	 * @param dataField FES data field
	 * @return array of items
	 */
	private List<Checkbox> buildItems(DataField dataField) {
		
		List<Checkbox> items = new ArrayList<Checkbox>();
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		// VALUES must be present. Each line becomes one checkbox.
		String values = ExtAttrUtils.getExtAttrValue(extAttrs, "VALUES");
		int itemNo = 0;
		
		// For example, "A\nB" gives two items, numbered 0 and 1. String.split drops trailing empty
		// lines, but blank lines in the middle still produce items with empty labels.
		for (String value : values.split("\n")) {
			items.add(buildItem(dataField, value, itemNo));
			itemNo++;
		}
		return items;
	}
	
	/**
	 * Builds and returns single checkbox choice.
	 * @param dataField FES data field
	 * @param value name and value of checkbox
	 * @param itemNo position of checkbox within group
	 * @return Checkbox instance
	 */
	private Checkbox buildItem(DataField dataField, String value, int itemNo) {
		return checkboxBuilder.build(dataField, value, itemNo);
	}
}
