/*
 * Turns one XPDL DataField into a configured VariableSetColumn for a variable-set grid. build
 * reads the field's extended attributes and the DtConf entries stored under its variable id. From
 * these it sets header text, visibility, sizing, number and date formats and type flags. It then
 * chooses a cell editor by variable type, but only when the grid is editable and the column is not
 * read-only. Type decisions come from VariableType.getVariableType and the two injected resolvers,
 * and labels come from FormTranslator. The system parameter DT_CONF_GETLOCALVALUE decides whether
 * column configuration overrides attributes and whether the chosen editor gets its read-only state
 * set.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.ListBox;
import com.valdador.pwfl.form.component.field.builder.AmountFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.DataChooserBuilder;
import com.valdador.pwfl.form.component.field.builder.DateFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.ListBoxBuilder;
import com.valdador.pwfl.form.component.field.builder.OrgStructureListBuilder;
import com.valdador.pwfl.form.component.field.builder.PasswordFieldBuilder;
import com.valdador.pwfl.form.component.field.builder.TextAreaBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSetColumn;
import com.valdador.pwfl.form.component.gadget.variableset.columns.VariableSetCheckboxColumn;
import com.valdador.pwfl.form.component.gadget.variableset.columns.VariableSetLinkColumn;
import com.valdador.pwfl.form.component.gadget.variableset.columns.VariableSetPasswordColumn;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.constant.VariableSetDefaults;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.DtConfType;
import com.valdador.pwfl.form.util.enumeration.OrgStructureListType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Aggregation;
import com.valdador.pwfl.form.util.object.DtConf;
import com.valdador.pwfl.form.util.object.Grouper;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.variable.ExtendedVariableTypeResolver;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;
import com.valdador.pwfl.workflow.variable.type.ExtendedVariableType;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("variableSetColumnBuilder")
public class VariableSetColumnBuilderImpl implements VariableSetColumnBuilder {

	/**
	 * Injected field builders, one per editor kind, each producing a grid editor used by
	 * buildEditor and its helpers.
	 */
	@Autowired
	private TextFieldBuilder textFieldBuilder;
	@Autowired
	private AmountFieldBuilder amountFieldBuilder;
	@Autowired
	private DateFieldBuilder dateFieldBuilder;
	@Autowired
	private TextAreaBuilder textAreaBuilder;
	@Autowired
	private ListBoxBuilder listBoxBuilder;
	@Autowired
	private OrgStructureListBuilder orgStructureListBuilder;
	@Autowired
	private DataChooserBuilder dataChooserBuilder;
	@Autowired
	private FormTranslator formTranslator;
	@Autowired
	private VariableTypeResolver variableTypeResolver;
	@Autowired
	private ExtendedVariableTypeResolver extendedVariableTypeResolver;
	@Autowired
	private PasswordFieldBuilder passwordFieldBuilder;

	@Override
	public VariableSetColumn build(ActivityInfo activityInfo, DataField dataField,
			Map<String, Collection<DtConf>> dtConfColumns, boolean editable, List<Grouper> groupers) {
		// The variable id has three uses: as the key into dtConfColumns, as the column's data
		// index, and as the suffix of the column id.
		String variableId = dataField.getId();
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		// dtConfColumns must not be null, but it may lack the id; a missing entry gives null,
		// which findDtConf treats as having no configuration.
		boolean hidden = buildHidden(extAttrs, dtConfColumns.get(variableId));
		boolean readOnly = buildReadOnly(extAttrs, dtConfColumns.get(variableId));
		String variableName = buildVariableName(activityInfo, dataField);
		String variableDescription = buildDescription(activityInfo, dataField);

		VariableSetColumn column = buildColumn(dataField);
		column.setId(buildId(variableId));
		column.setDataIndex(variableId);
		column.setMenuDisabled(buildMenuDisabled(extAttrs));
		column.setSortable(buildSortable(extAttrs));
		// Every column starts flexible; a SIZE attribute further down replaces this with a fixed
		// width.
		column.setFlex(WidthAndHeight.FULL_FLEX);
		column.setAlign(buildAlign(dataField));
		column.setWrapText(buildWrapText(dataField));
		column.setDescription(variableDescription);
		// The header CSS class is set only when there is a description, matching the description
		// marker that buildText appends to the header text.
		column.setCls(StringUtils.isNotBlank(variableDescription) ? "form-field-description-img-header" : "");
		column.setText(buildText(dataField, variableName, variableDescription));
		column.setHidden(hidden);
		// A column hidden by configuration is marked not hideable, and a visible one is marked
		// hideable.
		column.setHideable(!hidden);
		column.setGroupable(buildGroupable(extAttrs));
		column.setLockable(buildLockable(extAttrs));
		column.setDateFormat(buildDateFormat(extAttrs));
		column.setFloatFormat(buildFloatFormat(extAttrs, dataField));
		column.setDecimalSeparator(buildDecimalSeparator(activityInfo, extAttrs));
		column.setDecimalPrecision(buildDecimalPrecision(extAttrs));
		column.setThousandSeparator(buildThousandSeparator(activityInfo, extAttrs));
		column.setIsDateColumn(buildIsDateColumn(dataField));
		column.setIsFloatColumn(buildIsFloatColumn(dataField));
		column.setIsIntegerColumn(buildIsIntegerColumn(dataField));
		column.setIsCheckboxColumn(buildIsCheckboxColumn(dataField));
		// This must run after setIsCheckboxColumn, because it reads that flag back from the
		// column.
		column.setCheckboxValue(buildCheckboxValue(column.getIsCheckboxColumn(), dataField));
		column.setVariableName(variableName);
		column.setVariableType(variableTypeResolver.guessType(dataField));
		column.setExtendedVariableType(extendedVariableTypeResolver.resolveExtendedVariableType(dataField));
		column.setRequired(isRequired(dataField));
		column.setReadOnly(readOnly);
		column.setSummaryType(buildSummaryType(dataField, groupers));

		// SIZE gives a fixed pixel width and clears flex. A value that is not an integer makes
		// Integer.valueOf throw NumberFormatException, and the whole build fails.
		if (ExtAttrUtils.hasExtAttr(extAttrs, "SIZE")) {
			column.setWidth(Integer.valueOf(ExtAttrUtils.getExtAttrValue(extAttrs, "SIZE")));
			column.setFlex(null);
		}

		if (ExtAttrUtils.hasExtAttr(extAttrs, "MIN_SIZE")) {
			column.setMinWidth(Integer.valueOf(ExtAttrUtils.getExtAttrValue(extAttrs, "MIN_SIZE")));
		}

		// Within this branch readOnly is always false. So, with local values enabled, the editor
		// is set writable and its tab index is cleared to null.
		if (shouldBuildEditor(editable, readOnly)) {
			Field editor = buildEditor(activityInfo, dataField);
			if (editor!=null && SystemProperties.getBoolean(DefinedSystemParameter.DT_CONF_GETLOCALVALUE)) {
				editor.setReadOnly(readOnly);
				editor.setTabIndex(readOnly ? FormBuilderConstants.READ_ONLY_TAB_INDEX : null);
			}
			column.setEditor(editor);
		}

		// Mobile forms get a minimum width of 100. Because this runs last, it replaces any
		// MIN_SIZE value.
		if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
			column.setMinWidth(100);
		}

		return column;
	}

	/**
	 * Chooses the column subclass. The checkbox test comes first, so a field that is both a
	 * checkbox and a PASSWORD or LINK extended type still becomes a checkbox column.
	 */
	private VariableSetColumn buildColumn(DataField dataField) {
		if (isCheckbox(dataField)) {
			return new VariableSetCheckboxColumn();
		}
		ExtendedVariableType extendedVariableType = extendedVariableTypeResolver.resolveExtendedVariableType(dataField);
		switch (extendedVariableType) {
		case PASSWORD: return new VariableSetPasswordColumn();
		case LINK:	return new VariableSetLinkColumn();
		default:
			return new VariableSetColumn();
		}
	}

	private boolean isCheckbox(DataField dataField) {
		VariableType variableType = VariableType.getVariableType(dataField);
		if (variableType.equals(VariableType.CHECKBOX)) {
			return true;
		}
		// A field that is not of CHECKBOX type still counts as a checkbox when its EXTYPE
		// attribute is RenderAsCheckbox.
		return ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(), "EXTYPE", "RenderAsCheckbox");
	}
	
	private boolean buildHidden(ExtendedAttributes extAttrs, Collection<DtConf> dtConfColumn) {
		return buildAttribute(DtConfType.DT_HIDDEN, dtConfColumn, extAttrs, "DT_HIDDEN");
	}

	private boolean buildReadOnly(ExtendedAttributes extAttrs, Collection<DtConf> dtConfColumn) {
		return buildAttribute(DtConfType.READONLY, dtConfColumn, extAttrs, "READONLY");
	}

	// With local values enabled a column configuration overrides the extended attribute;
	// otherwise either of them being set is enough.
	private boolean buildAttribute(DtConfType type, Collection<DtConf> dtConfColumn, ExtendedAttributes extAttrs, String extAttr) {
		// Example: the READONLY attribute is TRUE and a READONLY DtConf has value false. With
		// local values enabled the result is false, because the configuration wins. With local
		// values disabled the result is true, because either source is enough.
		DtConf conf = findDtConf(dtConfColumn, type);
		if (SystemProperties.getBoolean(DefinedSystemParameter.DT_CONF_GETLOCALVALUE)) {
			if (conf != null) {
				return conf.getValue();
			} else {
				return ExtAttrUtils.hasExtAttr(extAttrs, extAttr, FormBuilderConstants.TRUE);
			}
		} else {
			return ExtAttrUtils.hasExtAttr(extAttrs, extAttr, FormBuilderConstants.TRUE)
					|| (conf != null && conf.getValue());
		}
	}

	/**
	 * Returns the first entry of the requested type, so later duplicates of that type are ignored.
	 * A null collection gives null.
	 */
	private DtConf findDtConf(Collection<DtConf> dtConfColumn, DtConfType type) {
		if (dtConfColumn != null) {
			for (DtConf dtConf : dtConfColumn) {
				if (dtConf.getType().equals(type)) {
					return dtConf;
				}
			}
		}
		return null;
	}

	private String buildVariableName(ActivityInfo activityInfo, DataField dataField) {
		return formTranslator.translateVariableName(activityInfo, dataField);
	}

	/**
	 * Example: a variable id "total" gives the column id "variable_set_column_total".
	 */
	private String buildId(String variableId) {
		return "variable_set_column_" + variableId;
	}

	/**
	 * Each DT_* boolean attribute is parsed with BooleanUtils.toBoolean, so values such as "true",
	 * "yes" or "on" give true and anything else gives false. An absent attribute falls back to
	 * VariableSetDefaults.
	 */
	private Boolean buildMenuDisabled(ExtendedAttributes extAttrs) {
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_MENU_DISABLED")) {
			return BooleanUtils.toBoolean(ExtAttrUtils.getExtAttrValue(extAttrs, "DT_MENU_DISABLED"));
		}
		return VariableSetDefaults.MENU_DISABLED;
	}

	private Boolean buildSortable(ExtendedAttributes extAttrs) {
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_SORTABLE")) {
			return BooleanUtils.toBoolean(ExtAttrUtils.getExtAttrValue(extAttrs, "DT_SORTABLE"));
		}
		return VariableSetDefaults.SORTABLE;
	}

	/**
	 * An explicit DT_ALIGN wins. Otherwise INTEGER, FLOAT and AMOUNT get the numeric default
	 * alignment and every other type gets the general one.
	 */
	private ColumnAlignment buildAlign(DataField dataField) {
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_ALIGN")) {
			return ColumnAlignment.getByName(ExtAttrUtils.getExtAttrValue(extAttrs, "DT_ALIGN"));
		}
		switch (VariableType.getVariableType(dataField)) {
		case INTEGER:
		case FLOAT:
		case AMOUNT:
			return VariableSetDefaults.NUMERIC_COLUMN_ALIGN;
		default:
			return VariableSetDefaults.COLUMN_ALIGN;
		}
	}

	/**
	 * Numeric and date cells are never wrapped; all other types wrap.
	 */
	private boolean buildWrapText(DataField dataField) {
		switch (VariableType.getVariableType(dataField)) {
		case INTEGER:
		case FLOAT:
		case AMOUNT:
		case DATE:
			return false;
		default:
			return true;
		}
	}

	/**
	 * A blank translation becomes null, so both buildText and the header class treat the column as
	 * having no description. Example: "Line one\nLine two" becomes "Line one<br>Line two" for HTML
	 * display.
	 */
	private String buildDescription(ActivityInfo activityInfo, DataField dataField) {
		String description = formTranslator.translateVariableDescription(activityInfo, dataField);
		if (StringUtils.isBlank(description)) {
			return null;
		} else {
			return description.replaceAll("\\n", "<br>");
		}
	}

	/**
	 * The required marker span is always appended and is hidden with an inline style when the
	 * field is not required. Example: a required field named "Amount" yields "Amount <span
	 * class='form-field-required-sign' style=''>*</span>".
	 */
	private String buildText(DataField dataField, String variableName, String variableDescription) {
		String text = variableName;
		Boolean showRequirementIcon = isRequired(dataField);
		String requirementIconStyle = showRequirementIcon ? "" : "display: none";
		text += String.format(" <span class='%s' style='%s'>%s</span>", "form-field-required-sign", requirementIconStyle, "*");
		if (StringUtils.isNotBlank(variableDescription)) {
			text += String.format(" <span class='%s'/>", "form-field-description-img");
		}
		return text;
	}

	/**
	 * A field is required only when its REQUIREMENT attribute is YES.
	 */
	private Boolean isRequired(DataField dataField) {
		return ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(), "REQUIREMENT", "YES");
	}

	private Boolean buildGroupable(ExtendedAttributes extAttrs) {
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_GROUPABLE")) {
			return BooleanUtils.toBoolean(ExtAttrUtils.getExtAttrValue(extAttrs, "DT_GROUPABLE"));
		}
		return VariableSetDefaults.GROUPABLE;
	}

	private Boolean buildLockable(ExtendedAttributes extAttrs) {
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_LOCKABLE")) {
			return BooleanUtils.toBoolean(ExtAttrUtils.getExtAttrValue(extAttrs, "DT_LOCKABLE"));
		}
		return VariableSetDefaults.LOCKABLE;
	}

	/**
	 * An absent or empty DT_FORMAT gives the date pattern "Y-m-d".
	 */
	private String buildDateFormat(ExtendedAttributes extAttrs) {
		String dtFormat = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_FORMAT");
		return StringUtils.defaultIfEmpty(dtFormat, "Y-m-d");
	}

	/**
	 * INTEGER columns always use "0,000". Other types use FORMAT and fall back to DT_FORMAT, which
	 * is the same attribute read for the date format.
	 */
	private String buildFloatFormat(ExtendedAttributes extAttrs, DataField dataField) {
		if (VariableType.getVariableType(dataField) == VariableType.INTEGER) {
			return "0,000";
		}
		return buildFloatFormat(extAttrs);
	}

	private String buildFloatFormat(ExtendedAttributes extAttrs) {
		String format = ExtAttrUtils.getExtAttrValue(extAttrs, "FORMAT");
		return format != null ? format : ExtAttrUtils.getExtAttrValue(extAttrs, "DT_FORMAT");
	}

	/**
	 * An absent or empty DT_DECIMAL_SEPARATOR falls back to the activity's decimal separator.
	 */
	private String buildDecimalSeparator(ActivityInfo activityInfo, ExtendedAttributes extAttrs) {
		String dtDecimalSeparator = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_DECIMAL_SEPARATOR");
		return StringUtils.defaultIfEmpty(dtDecimalSeparator, activityInfo.getDecimalSeparator());
	}

	/**
	 * When DT_ALLOW_DECIMALS is FALSE, the precision attributes are ignored. DECIMAL_PRECISION
	 * takes priority over DT_DECIMAL_PRECISION. A missing or non-numeric value, such as "abc",
	 * becomes VariableSetDefaults.DECIMAL_PRECISION through NumberUtils.toInt, while "3" becomes
	 * 3.
	 */
	private Integer buildDecimalPrecision(ExtendedAttributes extAttrs) {
		if (ExtAttrUtils.hasExtAttr(extAttrs, "DT_ALLOW_DECIMALS", FormBuilderConstants.FALSE)) {
			return VariableSetDefaults.NO_DECIMAL_PRECISION;
		}
		String dtDecimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DECIMAL_PRECISION");
		if (dtDecimalPrecision == null) {
			dtDecimalPrecision = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_DECIMAL_PRECISION");
		}
		return NumberUtils.toInt(dtDecimalPrecision, VariableSetDefaults.DECIMAL_PRECISION);
	}

	/**
	 * An absent or empty THOUSAND_SEPARATOR falls back to the activity's separator, and the
	 * literal "<NONE>" turns into an empty string, which means no grouping.
	 */
	private String buildThousandSeparator(ActivityInfo activityInfo, ExtendedAttributes extAttrs) {
		String thousandSeparator = ExtAttrUtils.getExtAttrValue(extAttrs, "THOUSAND_SEPARATOR");
		thousandSeparator = StringUtils.defaultIfEmpty(thousandSeparator, activityInfo.getThousandSeparator());
		if (thousandSeparator.equals("<NONE>")) {
			return "";
		}
		return thousandSeparator;
	}

	private Boolean buildIsDateColumn(DataField dataField) {
		return VariableType.getVariableType(dataField).equals(VariableType.DATE);
	}

	/**
	 * AMOUNT counts as a float column together with FLOAT.
	 */
	private Boolean buildIsFloatColumn(DataField dataField) {
		VariableType variableType = VariableType.getVariableType(dataField);
		return variableType.equals(VariableType.FLOAT) || variableType.equals(VariableType.AMOUNT);
	}

	private boolean buildIsIntegerColumn(DataField dataField) {
		VariableType variableType = VariableType.getVariableType(dataField);
		return variableType.equals(VariableType.INTEGER);
	}

	/**
	 * This uses the same test as isCheckbox, so the column subclass and the checkbox flag always
	 * agree.
	 */
	private boolean buildIsCheckboxColumn(DataField dataField) {
		VariableType variableType = VariableType.getVariableType(dataField);
		return variableType.equals(VariableType.CHECKBOX)
				|| ExtAttrUtils.hasExtAttr(dataField.getExtendedAttributes(), "EXTYPE", "RenderAsCheckbox");
	}

	/**
	 * Non-checkbox columns get an empty string. Checkbox columns get their VALUES attribute as it
	 * stands.
	 */
	private String buildCheckboxValue(boolean isCheckboxColumn, DataField dataField) {
		if (!isCheckboxColumn) {
			return "";
		}
		return ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "VALUES");
	}

	private boolean shouldBuildEditor(boolean editable, boolean readOnly) {
		return editable && !readOnly;
	}

	/**
	 * INTEGER, FLOAT and AMOUNT all use the amount builder, passing false for INTEGER and true for
	 * the other two. Each list-box variant maps to its filtering and lazy-init flags, with the
	 * field id passed as the last argument. Types without a case return null, and the column then
	 * has no editor.
	 */
	private Field buildEditor(ActivityInfo activityInfo, DataField dataField) {
		switch (VariableType.getVariableType(dataField)) {
		case INTEGER:
			return amountFieldBuilder.buildGridEditor(activityInfo, dataField, false);
		case FLOAT:
		case AMOUNT:
			return amountFieldBuilder.buildGridEditor(activityInfo, dataField, true);
		case DATE:
			return dateFieldBuilder.buildGridEditor(activityInfo, dataField);
		case STRING:
			return getTextField(activityInfo, dataField);
		case TEXTAREA:
			return textAreaBuilder.buildGridEditor(activityInfo, dataField);
		case LISTBOX:
			return buildListBoxEditor(activityInfo, dataField, true, true, dataField.getId());
		case LISTBOX_EDIT:
			return buildListBoxEditor(activityInfo, dataField, true, true, dataField.getId());
		case LISTBOX_NO_FILTER:
			return buildListBoxEditor(activityInfo, dataField, false, true, dataField.getId());
		case LISTBOX_EDIT_NO_FILTER:
		case LISTBOX_NO_FILTER_EDIT:
			return buildListBoxEditor(activityInfo, dataField, false, true, dataField.getId());
		case LISTBOX_NO_LAZY:
			return buildListBoxEditor(activityInfo, dataField, true, false, dataField.getId());
		case LISTBOX_NO_FILTER_NO_LAZY:
		case LISTBOX_NO_LAZY_NO_FILTER:
			return buildListBoxEditor(activityInfo, dataField, false, false, dataField.getId());
		case DATA_CHOOSER:
			return dataChooserBuilder.buildGridEditor(activityInfo, dataField);
		default:
			return null;
		}
	}

	/**
	 * STRING fields with the PASSWORD extended type get a password editor, and all other STRING
	 * fields get a plain text field.
	 */
	private Field getTextField(ActivityInfo activityInfo, DataField dataField) {
		ExtendedVariableType extendedVariableType = extendedVariableTypeResolver.resolveExtendedVariableType(dataField);
		if (extendedVariableType==ExtendedVariableType.PASSWORD)
			return passwordFieldBuilder.buildGridEditor(activityInfo, dataField);
		return textFieldBuilder.buildGridEditor(activityInfo, dataField);
	}

	/**
	 * Org-structure lists ignore the filtering and lazyInit flags and go to the org-structure
	 * builder; all other lists use the generic list-box builder.
	 */
	private ListBox buildListBoxEditor(ActivityInfo activityInfo, DataField dataField,
			boolean filtering, boolean lazyInit, String extAttrValue) {
		if (isOrgStructureList(dataField)) {
			return orgStructureListBuilder.buildGridEditor(activityInfo, dataField, extAttrValue);
		} else {
			return listBoxBuilder.buildGridEditor(activityInfo, dataField, filtering, lazyInit, extAttrValue);
		}
	}

	/**
	 * A field is an org-structure list when its VALUES attribute equals the USERLIST or ROLEUSERS
	 * type string. StringUtils.equals makes an absent VALUES simply give false.
	 */
	private boolean isOrgStructureList(DataField dataField) {
		String values = ExtAttrUtils.getExtAttrValue(dataField.getExtendedAttributes(), "VALUES");
		return StringUtils.equals(values, OrgStructureListType.USERLIST.getType())
				|| StringUtils.equals(values, OrgStructureListType.ROLEUSERS.getType());
	}
	
	/**
	 * Searches all groupers in order and returns the operation of the first aggregation whose
	 * column id equals this field's id, or null when none matches. Groupers with null or empty
	 * aggregation lists are skipped, but the groupers list itself must not be null.
	 */
	private String buildSummaryType(DataField dataField, List<Grouper> groupers) {
		String columnId = dataField.getId();
		return groupers.stream()
			.filter(grouper -> CollectionUtils.isNotEmpty(grouper.getAggregations()))
			.flatMap(grouper -> grouper.getAggregations().stream())
			.filter(aggregation -> aggregation.getColumnId().equals(columnId))
			.findFirst()
			.map(Aggregation::getOperation)
			.orElse(null);
	}

}
