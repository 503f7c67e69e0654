/*
 * Builds OrgStructureList combo fields by layering the TextFieldBuilder output with list-box
 * helpers inherited from ListBoxBuilderImpl. On the two ActivityInfo paths, the code creates the
 * field, lets TextFieldBuilder fill the text-field part and runs buildBase for remote query,
 * chooser, custom key and criteria settings. It then marks whether the field is a grid editor. The
 * ActivityForm path skips both of those steps: it finds the matching extended attribute itself and
 * sets only ids, value, keys and criteria. Form criteria come from the extended attribute text:
 * its ou row plus any values that are keys of the activity context.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.google.common.collect.Lists;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.form.component.field.OrgStructureList;
import com.valdador.pwfl.form.constant.OrgStructureListDefinition;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("orgStructureListBuilder")
public class OrgStructureListBuilderImpl extends ListBoxBuilderImpl implements OrgStructureListBuilder {

	@Autowired
	private TextFieldBuilder textFieldBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public OrgStructureList build(ActivityInfo activityInfo, DataField dataField, boolean hidden,
			String extAttrValue) {
		OrgStructureList field = new OrgStructureList();
		// The cast succeeds only if the text field builder returns an OrgStructureList, such as
		// the instance passed in; otherwise it throws ClassCastException.
		field = (OrgStructureList) this.textFieldBuilder.build(field, activityInfo, dataField, hidden);
		// buildBase runs second, so where both steps set the same property, the buildBase value is
		// the one kept.
		field = buildBase(field, activityInfo, dataField, extAttrValue);
		field.setIsGridEditor(Boolean.valueOf(false));
		return field;
	}

	private OrgStructureList buildBase(OrgStructureList field, ActivityInfo activityInfo, DataField dataField,
			String extAttrValue) {
		field.setPageSize(activityInfo.getPageSize());
		field.setActivityId(activityInfo.getActivityId());
		field.setSelectOnFocus(Boolean.valueOf(true));
		field.setQueryMode(QueryMode.REMOTE);

		field.setMatchFieldWidth(Boolean.valueOf(false));
		field.setMinChars(Integer.valueOf(0));
		field.setAutoSelect(Boolean.valueOf(false));

		field.setStoreId(buildStoreId(dataField));
		field.setEnableFiltering(Boolean.valueOf(true));

		field.setDataChooserId(dataField.getId());
		field.setClassFullName(buildClassFullName());
		field.setComboForceSelection(Boolean.valueOf(true));

		field.setChooserElementIds(buildChooserElementIds());
		field.setFormElementIds(buildFormElementIds(dataField));
		field.setChooserElementNames(buildChooserElementNames(activityInfo));
		// buildFields reads the chooser element ids set a few lines above, so those ids must be
		// set first; buildListConfig below also reads both ids and names.
		field.setFields(buildFields(field.getChooserElementIds()));
		// Display and value use the same column, so the stored value equals the text shown in the
		// combo.
		field.setDisplayField("FIELD_DATA_USER_ID");
		field.setValueField("FIELD_DATA_USER_ID");
		field.setCustomKeysKeys(buildCustomKeysKeys());
		field.setCustomKeysValues(buildCustomKeysValues(activityInfo, dataField, extAttrValue));
		field.setListConfig(buildListConfig(activityInfo, dataField, field.getChooserElementIds(),
				field.getChooserElementNames(), new HashMap()));
		field.setFormCriteria(buildFormCriteria(extAttrValue, activityInfo.getActivityCtxMap()));
		return field;
	}

	/**
	 * The result starts with the ou variable, if there is one, and then adds each parsed attribute
	 * value that is a key of the context map; values not in the context are dropped.
	 */
	private List<String> buildFormCriteria(String extAttrValue, Map<?, ?> ctxMap) {
		List<String> result = Lists.newArrayList();

		String organizationUnitVariable = getOrganizationUnitVariable(extAttrValue);
		if (!StringUtils.isBlank(organizationUnitVariable)) {
			result.add(organizationUnitVariable);
		}
		Map<String, String> mEAValueMap = XpdlTools.parseExtendedAttributeValueToMap(extAttrValue);
		for (String sEALine_Key : mEAValueMap.keySet()) {
			String sEALine_Value = mEAValueMap.get(sEALine_Key);
			if (ctxMap.containsKey(sEALine_Value)) {
				result.add(sEALine_Value);
			}
		}
		return result;
	}

	/**
	 * Returns the text after the first "=" on the first row whose key is "ou" in any case. For
	 * "orgUnit\nOU=deptVar" the result is "deptVar". A row "ou=" splits to a single part and is
	 * skipped, and "" is returned when no row matches.
	 */
	private String getOrganizationUnitVariable(String extAttrValue) {
		String[] rows = extAttrValue.split("\n");
		for (String row : rows) {
			String[] parts = row.split("=");
			if (parts.length > 1 && parts[0].equalsIgnoreCase("ou")) {
				return parts[1];
			}
		}
		return "";
	}

	private List<String> buildChooserElementIds() {
		return Arrays.asList(OrgStructureListDefinition.CHOOSER_ELEMENT_IDS);
	}

	/**
	 * The list always has three entries: two empty strings and then the data field id in the third
	 * slot.
	 */
	private List<String> buildFormElementIds(DataField dataField) {
		List formElementIds = new ArrayList();
		formElementIds.add("");
		formElementIds.add("");
		formElementIds.add(dataField.getId());
		return formElementIds;
	}

	/**
	 * Non-empty names are translated for the activity, while null or empty names are copied
	 * unchanged, so the result keeps the same length and order as CHOOSER_ELEMENT_NAMES.
	 */
	private List<String> buildChooserElementNames(ActivityInfo activityInfo) {
		List chooserElementNames = new ArrayList();
		for (String chooserElementName : Arrays.asList(OrgStructureListDefinition.CHOOSER_ELEMENT_NAMES)) {
			if (StringUtils.isNotEmpty(chooserElementName)) {
				chooserElementNames.add(formTranslator.translateMessage(activityInfo, chooserElementName));
				continue;
			}
			chooserElementNames.add(chooserElementName);
		}

		return chooserElementNames;
	}

	@Override
	public OrgStructureList buildGridEditor(ActivityInfo activityInfo, DataField dataField, String extAttrValue) {
		OrgStructureList field = new OrgStructureList();
		field = (OrgStructureList) this.textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
		field = buildBase(field, activityInfo, dataField, extAttrValue);
		field.setIsGridEditor(Boolean.valueOf(true));
		return field;
	}

	@Override
	public OrgStructureList build(ActivityForm activityForm, DataField dataField, String variableValue) {
		OrgStructureList field = new OrgStructureList();
		String extAttrValue = buildExtAttrValue(activityForm, dataField);
		field.setProcessId(activityForm.getProcessId());
		field.setActivityId(activityForm.getActivityId());
		field.setDataChooserId(dataField.getId());
		field.setValue(variableValue);
		field.setClassFullName(buildClassFullName());
		field.setComboForceSelection(Boolean.valueOf(true));
		field.setFormCriteria(new ArrayList());

		field.setChooserElementIds(buildChooserElementIds());
		field.setFormElementIds(buildFormElementIds(dataField));
		field.setCustomKeysKeys(buildCustomKeysKeys());
		// This overload of buildCustomKeysValues also receives the current value, user, process
		// and activity from the form.
		field.setCustomKeysValues(buildCustomKeysValues(dataField, extAttrValue, variableValue,
				activityForm.getUserId(), activityForm.getProcessId(), activityForm.getActivityId()));
		field.setFormCriteria(buildFormCriteria(extAttrValue, activityForm.getActivityContext()));
		return field;
	}

	/**
	 * Scans the form's extended attributes in order and returns the whole value of the first
	 * VariableToProcess VIEW, UPDATE or HIDDEN attribute whose first line equals the data field
	 * id. For example, "orgUnit\nou=deptVar" matches field orgUnit. With no match it returns the
	 * bare id, which has no ou row, so the criteria then come only from context keys.
	 */
	private String buildExtAttrValue(ActivityForm activityForm, DataField dataField) {
		String variableId = dataField.getId();
		for (String[] extAttr : activityForm.getExtAttrs()) {
			String extAttrName = extAttr[0];
			String extAttrValue = extAttr[1];
			switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
			case VariableToProcess_VIEW:
			case VariableToProcess_UPDATE:
			case VariableToProcess_HIDDEN:
				if (StringUtils.equals(getVariableIdFromExtAttrValue(extAttrValue), variableId)) {
					return extAttrValue;
				}
				break;
			default:
				break;
			}
		}
		return variableId;
	}

	/**
	 * The first line of a VariableToProcess value names the variable; split always yields at least
	 * one element, so index 0 exists.
	 */
	private String getVariableIdFromExtAttrValue(String extAttrValue) {
		String[] extAttrSplit = extAttrValue.split("\n");
		return extAttrSplit[0];
	}
}
