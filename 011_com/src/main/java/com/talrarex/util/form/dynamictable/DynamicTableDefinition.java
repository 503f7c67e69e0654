/*
 * Builds the definition of an editable dynamic table from XPDL workflow data fields and their
 * extended attributes: record fields, columns with editors, event listeners and buttons, all as
 * extjs objects. The constructor collects the data field ids in array order and then runs
 * generateDefinition. That method first picks the variable set covering all those ids, derives
 * per-variable overrides from its DT_CONF_ keys, and then fills fields, columns, listeners and
 * buttons. In the fields and columns arrays, position 0 is a row-number entry and position i+1
 * belongs to data field i. Everything is computed once in the constructor, and the setters do not
 * rebuild it.
 */
package com.talrarex.util.form.dynamictable;

import com.talrarex.i18n.I18N;
import com.talrarex.util.json.extjs.objects.Button;
import com.talrarex.util.json.extjs.objects.Column;
import com.talrarex.util.json.extjs.objects.Editor;
import com.talrarex.util.json.extjs.objects.Field;
import com.talrarex.util.json.extjs.objects.Listener;
import com.talrarex.util.json.extjs.types.ColumnXType;
import com.talrarex.util.json.extjs.types.FieldType;
import com.talrarex.util.json.extjs.types.FormXType;
import com.talrarex.util.workflowData.XpdlTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Holds the generated table definition; every array and map is filled during construction and only
 * read through the getters afterwards.
 */
public class DynamicTableDefinition {

	public static final Logger log = Logger
			.getLogger(DynamicTableDefinition.class);
	private Button[] buttons;
	private Column[] columns;
	/**
	 * Kept in the same order as sWorkflowVariables; generateFields and generateColumns pair
	 * dataFields[i] with sWorkflowVariables[i].
	 */
	private DataField[] dataFields;
	private Field[] fields;
	/**
	 * Button attributes; the variable_set entry in each parsed value decides whether that button
	 * belongs to this table.
	 */
	private List<ExtendedAttribute> lExtendedAttributes_DT_BUTTON;
	/**
	 * Candidate variable sets; the first whose value lines include every workflow variable id
	 * becomes mConfigParameters.
	 */
	private List<ExtendedAttribute> lExtendedAttributes_VARIABLE_SET;
	private Listener[] listeners;
	/**
	 * Key/value pairs of the matched variable set, or an empty map when none matched; source of
	 * both DT_CONF_ overrides and DT_EVENT_ listeners.
	 */
	private Map<String, String> mConfigParameters;
	private String[] sWorkflowVariables;

	/**
	 * dataFields is read directly, so it must be non-null. The id array is built and the fields
	 * are stored before generateDefinition runs, because every generator reads these members.
	 */
	public DynamicTableDefinition(
			List<ExtendedAttribute> extendedAttributes_VARIABLE_SET,
			List<ExtendedAttribute> extendedAttributes_DT_BUTTON,
			DataField[] dataFields) {

		sWorkflowVariables = extractWorkflowVariablesIds(dataFields);
		this.lExtendedAttributes_VARIABLE_SET = extendedAttributes_VARIABLE_SET;
		this.lExtendedAttributes_DT_BUTTON = extendedAttributes_DT_BUTTON;
		this.dataFields = dataFields;
		generateDefinition();

	}

	public Button[] getButtons() {

		return buttons;

	}

	public Column[] getColumns() {

		return columns;

	}

	public DataField[] getDataFields() {

		return dataFields;

	}

	public Field[] getFields() {

		return fields;

	}

	public List<ExtendedAttribute> getLExtendedAttributes_DT_BUTTON() {

		return lExtendedAttributes_DT_BUTTON;

	}

	public List<ExtendedAttribute> getLExtendedAttributes_VARIABLE_SET() {

		return lExtendedAttributes_VARIABLE_SET;

	}

	public Listener[] getListeners() {

		return listeners;

	}

	public Map<String, String> getMConfigParameters() {

		return mConfigParameters;

	}

	/**
	 * Ids in dataFields order, matching columns and fields from index 1 onward.
	 */
	public String[] getSWorkflowVariables() {

		return sWorkflowVariables;

	}

	/**
	 * Replaces only the stored array; the ids, fields, columns, listeners and buttons built in the
	 * constructor keep their values.
	 */
	public void setDataFields(DataField[] dataFields) {

		this.dataFields = dataFields;

	}

	/**
	 * Stores the list only; buttons already generated are not recomputed.
	 */
	public void setLExtendedAttributes_DT_BUTTON(
			List<ExtendedAttribute> extendedAttributes_DT_BUTTON) {

		this.lExtendedAttributes_DT_BUTTON = extendedAttributes_DT_BUTTON;

	}

	/**
	 * Stores the list only; mConfigParameters and everything derived from it stay as generated.
	 */
	public void setLExtendedAttributes_VARIABLE_SET(
			List<ExtendedAttribute> extendedAttributes_VARIABLE_SET) {

		this.lExtendedAttributes_VARIABLE_SET = extendedAttributes_VARIABLE_SET;

	}

	/**
	 * Copies each data field id into a same-sized array by index, so id i and dataFields[i] always
	 * describe the same variable.
	 */
	private String[] extractWorkflowVariablesIds(DataField[] dataFields) {

		String[] sWorkflowVariablesIds = new String[dataFields.length];

		// extract workflow variables ids
		for (int i = 0; i < dataFields.length; i++) {
			DataField dataField = dataFields[i];
			sWorkflowVariablesIds[i] = dataField.getId();
		}

		return sWorkflowVariablesIds;

	}

	/**
	 * Collects the buttons whose declared variable set covers this table, in the order of the
	 * DT_BUTTON attribute list.
	 */
	private Button[] generateButtons() {

		List<Button> lButtons = new ArrayList<Button>();

		for (ExtendedAttribute extendedAttribute_DTB : lExtendedAttributes_DT_BUTTON) {

			Map<String, String> mEAValueMap = XpdlTools
					.parseExtendedAttributeValueToMap(extendedAttribute_DTB
							.getVValue());

			// The variable_set entry is a semicolon-separated id list, for example a;b;c.
			String[] sVariable_set = mEAValueMap.get("variable_set").split(";");

			// A button is kept only when its list contains every workflow variable id, and extra
			// ids are allowed: for ids a and b, the list a;b;c matches but a;c does not.
			if (Arrays.asList(sVariable_set).containsAll(
					Arrays.asList(sWorkflowVariables))) {

				// Boolean.parseBoolean gives true only for the text true in any case, so a missing
				// disabled entry yields an enabled button.
				Button button = new Button(
						Boolean.parseBoolean(mEAValueMap.get("disabled")),
						mEAValueMap.get("handler"), mEAValueMap.get("icon"),
						mEAValueMap.get("cls"), mEAValueMap.get("id"),
						mEAValueMap.get("text"), mEAValueMap.get("tooltip"));

				lButtons.add(button);

			}

		}

		return lButtons.toArray(new Button[lButtons.size()]);

	}

	/**
	 * Builds one column per workflow variable after a leading row-number column. Each setting
	 * comes from the DT_CONF_ override map for that variable when it has the key, otherwise from
	 * the data field's own extended attributes, otherwise from a default.
	 */
	private Column[] generateColumns(
			Map<String, Map<String, String>> mmColumnsOverrideParameters) {

		Column[] columnsLocal = new Column[sWorkflowVariables.length + 1];

		// Uses the same row_number_column_id as field 0 in generateFields, and the header text
		// looked up under Lp for the current locale.
		columnsLocal[0] = new Column("dt_col_id_".concat("row_number_column_id"), "row_number_column_id", new I18N(LocaleContextHolder.getLocale()).getString("Lp"), null, true,
                true, false, false, 40, null, null, null, "text-align:right;");

		for (int i = 0; i < sWorkflowVariables.length; i++) {

			String sWorkflowVariable = sWorkflowVariables[i];
			DataField dataField = dataFields[i];

			// extract overriding parameters for current variable
			Map<String, String> mWorkflowVariable_Overriden_EA = mmColumnsOverrideParameters
					.get(sWorkflowVariable);

			// extract ExtendedAttributeCollection
			ExtendedAttributes workflowVariable_ExtendedAttributes = dataField
					.getExtendedAttributes();

			// extract extendedAttributeMap
			Map<String, String> mWorkflowVariable_EA = XpdlTools
					.parseExtendedAttributesToMap(
							DynamicTableConstants.S_EXTENDED_ATTRIBUTES_NAMES,
							workflowVariable_ExtendedAttributes);

			// if REQUIREMENT == YES then allowBlank=false else allowBlank=true
			boolean bWorkflowVariable_AllowBlank = true;
			// Only a value equal to YES, ignoring case, makes input required; any other text, such
			// as Y or TRUE, leaves blanks allowed.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("REQUIREMENT")) {

				bWorkflowVariable_AllowBlank = mWorkflowVariable_Overriden_EA
						.get("REQUIREMENT").compareToIgnoreCase("YES") != 0;

			} else if (mWorkflowVariable_EA.containsKey("REQUIREMENT")) {

				bWorkflowVariable_AllowBlank = mWorkflowVariable_EA.get(
						"REQUIREMENT").compareToIgnoreCase("YES") != 0;

			}
			// if READONLY == true then editable=false else editable=true
			boolean bWorkflowVariable_Editable = true;
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA.containsKey("READONLY")) {

				// Any value other than true in any case keeps the column editable, so READONLY=yes
				// does not lock it.
				bWorkflowVariable_Editable = !Boolean
						.parseBoolean(mWorkflowVariable_Overriden_EA
								.get("READONLY"));

			} else if (mWorkflowVariable_EA.containsKey("READONLY")) {

				bWorkflowVariable_Editable = !Boolean
						.parseBoolean(mWorkflowVariable_EA.get("READONLY"));

			}

			// if there is REG_EXPRESSION then workflowVariable_Regex =
			// REG_EXPRESSION value
			String sWorkflowVariable_Regex = null;
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("REG_EXPRESSION")) {

				sWorkflowVariable_Regex = mWorkflowVariable_Overriden_EA
						.get("REG_EXPRESSION");

			} else if (mWorkflowVariable_EA.containsKey("REG_EXPRESSION")) {

				sWorkflowVariable_Regex = mWorkflowVariable_EA
						.get("REG_EXPRESSION");

			}

			// if there is SIZE then workflowVariable_Size = SIZE value
			Integer nWorkflowVariable_Size = null;
			// An override SIZE that is present but cannot be parsed is logged and leaves the size
			// null; it does not fall back to the data field's own SIZE.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA.containsKey("SIZE")) {
				try {
                    nWorkflowVariable_Size = Integer.parseInt(mWorkflowVariable_Overriden_EA
                            .get("SIZE"));
                } catch(NumberFormatException nfe) {
                	String error = mWorkflowVariable_Overriden_EA.get("SIZE");
                	log.warn("Atrybut SIZE ma niewlasciwy format: " + error + " Komunikat: " + nfe.getMessage());
                } 
			} else if (mWorkflowVariable_EA.containsKey("SIZE")) {
				try {
				    nWorkflowVariable_Size = Integer.parseInt(mWorkflowVariable_EA
				            .get("SIZE"));
                } catch(NumberFormatException nfe) {
                    String error = mWorkflowVariable_EA.get("SIZE");
                    log.warn("Atrybut SIZE ma niewlasciwy format: " + error + " Komunikat: " + nfe.getMessage());	
                } 
			}

			// The editor kind is read only from the data field's own SUBTYPE or DATA_CHOOSER
			// attributes, never from overrides. With no SUBTYPE or DATA_CHOOSER, a Float or
			// Integer basic type gives NUMBERFIELD.
			FormXType workflowVariable_XType = FormXType.TEXTFIELD;
			if (mWorkflowVariable_EA.containsKey("SUBTYPE")) {
				String sworkflowVariable_SUBTYPE_EA_Value = mWorkflowVariable_EA
						.get("SUBTYPE");

				// Named subtypes are matched ignoring case, but LISTBOX and ADVANCELISTBOX are
				// case-sensitive prefixes. Any SUBTYPE value that matches none of them keeps
				// TEXTFIELD.
				if (sworkflowVariable_SUBTYPE_EA_Value
						.compareToIgnoreCase("TEXTAREA") == 0) {
					workflowVariable_XType = FormXType.TEXTAREA;
				} else if (sworkflowVariable_SUBTYPE_EA_Value
						.compareToIgnoreCase("DATE") == 0) {
					workflowVariable_XType = FormXType.DATEFIELD;
				} else if (sworkflowVariable_SUBTYPE_EA_Value
						.compareToIgnoreCase("RADIOBUTTON") == 0) {
					workflowVariable_XType = FormXType.RADIO;
				} else if (sworkflowVariable_SUBTYPE_EA_Value
						.compareToIgnoreCase("AMOUNT") == 0) {
					workflowVariable_XType = FormXType.NUMBERFIELD;
				} else if (sworkflowVariable_SUBTYPE_EA_Value
						.startsWith("LISTBOX")
						|| sworkflowVariable_SUBTYPE_EA_Value
								.startsWith("ADVANCELISTBOX")) {
					workflowVariable_XType = FormXType.COMBO;
				}
			} else if (mWorkflowVariable_EA.containsKey("DATA_CHOOSER")) {
				workflowVariable_XType = FormXType.COMBO;
			} else {
				// NO SUBTYPE => check datatype
				String sWorkflowVariable_DataType = dataField.getDataType()
						.getDataTypes().getBasicType().getType().toString();

				if (sWorkflowVariable_DataType
						.compareToIgnoreCase(Float.class.getSimpleName()) == 0
						|| sWorkflowVariable_DataType
								.compareToIgnoreCase(Integer.class
										.getSimpleName()) == 0) {
					workflowVariable_XType = FormXType.NUMBERFIELD;
				}
			}

			// sorting is disabled by default, user can switch this
			boolean bWorkflowVariable_Sortable = false;
			// Sorting is turned on only when the chosen value parses as true.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("DT_SORTABLE")) {
				bWorkflowVariable_Sortable = Boolean
						.parseBoolean(mWorkflowVariable_Overriden_EA
								.get("DT_SORTABLE"));

			} else if (mWorkflowVariable_EA.containsKey("DT_SORTABLE")) {
				bWorkflowVariable_Sortable = Boolean
						.parseBoolean(mWorkflowVariable_EA.get("DT_SORTABLE"));
			}

			// columns hidden = false is default
			boolean bWorkflowVariable_Hidden = false;
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA.containsKey("DT_HIDDEN")) {
				bWorkflowVariable_Hidden = Boolean
						.parseBoolean(mWorkflowVariable_Overriden_EA
								.get("DT_HIDDEN"));

			} else if (mWorkflowVariable_EA.containsKey("DT_HIDDEN")) {
				bWorkflowVariable_Hidden = Boolean
						.parseBoolean(mWorkflowVariable_EA.get("DT_HIDDEN"));
			}

			// Menus start disabled; any present value other than true, such as no, parses to false
			// and enables the column menu.
			boolean bWorkflowVariable_MenuDisabled = true;
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("DT_MENU_DISABLED")) {
				bWorkflowVariable_MenuDisabled = Boolean
						.parseBoolean(mWorkflowVariable_Overriden_EA
								.get("DT_MENU_DISABLED"));

			} else if (mWorkflowVariable_EA.containsKey("DT_MENU_DISABLED")) {
				bWorkflowVariable_MenuDisabled = Boolean
						.parseBoolean(mWorkflowVariable_EA
								.get("DT_MENU_DISABLED"));

			}

			// column format, defaults are set below for numbers and dates
			String sWorkflowVariable_Format = null;
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA.containsKey("DT_FORMAT")) {
				sWorkflowVariable_Format = mWorkflowVariable_Overriden_EA
						.get("DT_FORMAT");

			} else if (mWorkflowVariable_EA.containsKey("DT_FORMAT")) {
				sWorkflowVariable_Format = mWorkflowVariable_EA
						.get("DT_FORMAT");
			}

			// create CSS text-align for column
			String sWorkflowVariable_Css = null;
			// The alignment value is wrapped as CSS, so right becomes text-align:right;.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA.containsKey("DT_ALIGN")) {

				StringBuilder sbCss = new StringBuilder("text-align:");
				sbCss.append(mWorkflowVariable_Overriden_EA.get("DT_ALIGN"));
				sbCss.append(";");
				sWorkflowVariable_Css = sbCss.toString();

			} else if (mWorkflowVariable_EA.containsKey("DT_ALIGN")) {

				StringBuilder sbCss = new StringBuilder("text-align:");
				sbCss.append(mWorkflowVariable_EA.get("DT_ALIGN"));
				sbCss.append(";");
				sWorkflowVariable_Css = sbCss.toString();
			}

			// DECIMAL PRECISION
			// SHOULD BE >= precision defined in FORMAT field

			// NUMBERFIELD default precision = 2
			int decimalPrecision = 2;

			// default decimal precision format is 0,000.00
			// check amount of decimals specified by default DT_FORMAT EA
			if (!StringUtils.isEmpty(sWorkflowVariable_Format)) {

				// example declared format: 0,000.000
				String[] precision = sWorkflowVariable_Format.split("\\.");

				// Only a format with exactly one dot is inspected. For example, 0,000.000 splits
				// into 0,000 and 000 and gives precision 3, while 0,000.0 gives 1 and keeps the
				// default 2.
				if (precision.length == 2) {

					// we consider only last part of array
					int iPrecision = precision[1].length();

					if (iPrecision > 2) {
						decimalPrecision = iPrecision;
					}

				}
			}

			// set DECIMAL PRECISION value from configuration variable set
			int nWorkflowVariable_DecimalPrecision = decimalPrecision;
			// A configured DT_DECIMAL_PRECISION replaces the value derived from the format, even
			// when it is smaller. An unparsable one is logged and the derived value is kept.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("DT_DECIMAL_PRECISION")) {

				try {
					nWorkflowVariable_DecimalPrecision = Integer
							.parseInt(mWorkflowVariable_Overriden_EA
									.get("DT_DECIMAL_PRECISION"));
				} catch(NumberFormatException nfe) {
					String error = mWorkflowVariable_Overriden_EA
									.get("DT_DECIMAL_PRECISION");
	                log.warn("Atrybut DT_DECIMAL_PRECISION ma niewlasciwy format: " + error + " Komunikat: " + nfe.getMessage());
	                nWorkflowVariable_DecimalPrecision = decimalPrecision;
				} 
			} else if (mWorkflowVariable_EA
						.containsKey("DT_DECIMAL_PRECISION")) {
	
				try {
					nWorkflowVariable_DecimalPrecision = Integer
							.parseInt(mWorkflowVariable_EA
									.get("DT_DECIMAL_PRECISION"));
				} catch(NumberFormatException nfe) {
					String error = mWorkflowVariable_EA
									.get("DT_DECIMAL_PRECISION");
	                log.warn("Atrybut DT_DECIMAL_PRECISION ma niewlasciwy format: " + error + " Komunikat: " + nfe.getMessage());
	                nWorkflowVariable_DecimalPrecision = decimalPrecision;
				} 
			}

			// decimal separator for number fields
			String sWorkflowVariable_DecimalSeparator = ",";
			// Comma unless configured; only number editors receive this separator.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("DT_DECIMAL_SEPARATOR")) {

				sWorkflowVariable_DecimalSeparator = mWorkflowVariable_Overriden_EA
						.get("DT_DECIMAL_SEPARATOR");

			} else if (mWorkflowVariable_EA
					.containsKey("DT_DECIMAL_SEPARATOR")) {

				sWorkflowVariable_DecimalSeparator = mWorkflowVariable_EA
						.get("DT_DECIMAL_SEPARATOR");

			}

			// allow decimals
			Boolean bWorkflowVariable_AllowDecimals = true;
			// Defaults to true and, like the separator, is passed only to number editors.
			if (mWorkflowVariable_Overriden_EA != null
					&& mWorkflowVariable_Overriden_EA
							.containsKey("DT_ALLOW_DECIMALS")) {

				bWorkflowVariable_AllowDecimals = Boolean
						.parseBoolean(mWorkflowVariable_Overriden_EA
								.get("DT_ALLOW_DECIMALS"));

			} else if (mWorkflowVariable_EA.containsKey("DT_ALLOW_DECIMALS")) {

				bWorkflowVariable_AllowDecimals = Boolean
						.parseBoolean(mWorkflowVariable_EA
								.get("DT_ALLOW_DECIMALS"));

			}

			// Column
			columnsLocal[i + 1] = new Column("dt_col_id_".concat(sWorkflowVariable),
					sWorkflowVariable, dataField.getName(), null,
					bWorkflowVariable_Sortable, bWorkflowVariable_Hidden,
					bWorkflowVariable_Editable, bWorkflowVariable_MenuDisabled,
					nWorkflowVariable_Size, null, sWorkflowVariable_Format,
					null, sWorkflowVariable_Css);

			// Editor
			Editor editor = null;
			// Number columns get the format 0,000.00 and right alignment only where DT_FORMAT or
			// DT_ALIGN left those values null, so configured values take precedence.
			if (workflowVariable_XType.compareTo(FormXType.NUMBERFIELD) == 0) {

				// if format is null set default value
				if (columnsLocal[i + 1].getFormat() == null) {
					columnsLocal[i + 1].setFormat("0,000.00");
				}

				// right align number text
				if (columnsLocal[i + 1].getCss() == null) {
					columnsLocal[i + 1].setCss("text-align:right;");
				}

				editor = new Editor(nWorkflowVariable_Size,
						Integer.valueOf(nWorkflowVariable_DecimalPrecision), sWorkflowVariable_DecimalSeparator, bWorkflowVariable_AllowDecimals);

			} else if (workflowVariable_XType.compareTo(FormXType.DATEFIELD) == 0) {

				// Date columns use the date column type. When no format is configured, Y-m-d is
				// written back to the local variable so the column and its editor share the same
				// format.
				columnsLocal[i + 1].setXtype(ColumnXType.DATECOLUMN);

				if (columnsLocal[i + 1].getFormat() == null) {
					sWorkflowVariable_Format = "Y-m-d";
					columnsLocal[i + 1].setFormat(sWorkflowVariable_Format);
				}

				editor = new Editor(nWorkflowVariable_Size,
						sWorkflowVariable_Format);
				// The mask pattern matches any single character except a semicolon; number editors
				// are built without a mask.
				editor.setMaskRe("(?!;).");
			} else if (workflowVariable_XType.compareTo(FormXType.TEXTAREA) == 0) {

				// grow=true for textarea
				editor = new Editor(nWorkflowVariable_Size, Boolean.valueOf(true), null, null);
				editor.setMaskRe("(?!;).");

			} else {

				editor = new Editor(workflowVariable_XType,
						nWorkflowVariable_Size);
				editor.setMaskRe("(?!;).");

			}

			// These settings apply to every editor kind, so the regex and the blank rule also
			// reach number and date editors.
			editor.setAllowBlank(bWorkflowVariable_AllowBlank);
			editor.setRegex(sWorkflowVariable_Regex);
			editor.setSelectOnFocus(true);

			columnsLocal[i + 1].setEditor(editor);

		}

		return columnsLocal;

	}

	/**
	 * Scans the variable sets in list order and returns the parsed map of the first set whose
	 * newline-separated lines include each workflow variable id as a whole line. When none match,
	 * the empty map yields no overrides and no listeners.
	 */
	private Map<String, String> generateConfigParameters() {

		Map<String, String> mConfigParams = new HashMap<String, String>();

		// find the variable set covering all workflow variables
		for (ExtendedAttribute extendedAttribute_VS : lExtendedAttributes_VARIABLE_SET) {

			String sExtendedAttributeValue = extendedAttribute_VS.getVValue();
			// Sets without a value are skipped rather than split.
			if (sExtendedAttributeValue == null) {
				continue;
			}

			String[] sEA_ValueLines = sExtendedAttributeValue.split("\n");

			if (Arrays.asList(sEA_ValueLines).containsAll(
					Arrays.asList(sWorkflowVariables))) {

				mConfigParams = XpdlTools
						.parseExtendedAttributeValueToMap(sExtendedAttributeValue);
				break;

			}

		}
		return mConfigParams;

	}

	/**
	 * Turns each DT_CONF_<variableId>_<ATTRIBUTE> key into an entry of a per-variable map. For
	 * example, DT_CONF_amount_READONLY=true becomes amount -> {READONLY=true}, provided READONLY
	 * is among the listed names. Keys without the prefix are ignored.
	 */
	private Map<String, Map<String, String>> generateConfigParametersOverridingProcess() {

		Map<String, Map<String, String>> mmColumnsParameters = new HashMap<String, Map<String, String>>();

		for (String sEA_LineValue_Key : mConfigParameters.keySet()) {

			if (sEA_LineValue_Key.startsWith("DT_CONF_")) {

				String sEA_LineValue_Value = mConfigParameters
						.get(sEA_LineValue_Key);
				sEA_LineValue_Key = sEA_LineValue_Key.substring("DT_CONF_"
						.length());

				// The first listed name that ends the key wins, and the id is the text before the
				// last underscore plus that name, so ids may themselves contain underscores. A key
				// ending with none of the names is dropped.
				search_loop: for (String sEA_Name : DynamicTableConstants.S_EXTENDED_ATTRIBUTES_NAMES) {

					if (sEA_LineValue_Key.endsWith(sEA_Name)) {

						String sWorkflowVariableId = sEA_LineValue_Key
								.substring(
										0,
										sEA_LineValue_Key.lastIndexOf("_".concat(sEA_Name)));
						if (mmColumnsParameters
								.containsKey(sWorkflowVariableId)) {

							mmColumnsParameters.get(sWorkflowVariableId).put(
									sEA_Name, sEA_LineValue_Value);

						} else {

							// Insertion-ordered map, so attributes keep the order in which the
							// config map's keys were visited.
							Map<String, String> mColumnParameter = new LinkedHashMap<String, String>();
							mColumnParameter.put(sEA_Name, sEA_LineValue_Value);
							mmColumnsParameters.put(sWorkflowVariableId,
									mColumnParameter);

						}

						break search_loop;

					}

				}

			}

		}

		return mmColumnsParameters;

	}

	/**
	 * Order matters: mConfigParameters must be set before the override map and the listeners read
	 * it. The same override map then feeds both fields and columns, so both see identical
	 * overrides.
	 */
	private void generateDefinition() {

		mConfigParameters = generateConfigParameters();
		Map<String, Map<String, String>> mmOverrideParameters = generateConfigParametersOverridingProcess();

		fields = generateFields(mmOverrideParameters);
		columns = generateColumns(mmOverrideParameters);
		listeners = generateListeners();
		buttons = generateButtons();

	}

	/**
	 * Builds record field definitions; index 0 is the row-number field, which carries only its
	 * name.
	 */
	private Field[] generateFields(
			Map<String, Map<String, String>> mmFieldsOverrideParameters) {

		Field[] fieldsLocal = new Field[sWorkflowVariables.length + 1];

		// row index
	fieldsLocal[0] = new Field("row_number_column_id", null, null, null,
			null, null);

		for (int i = 0; i < sWorkflowVariables.length; i++) {

			String sWorkflowVariable = sWorkflowVariables[i];
			DataField dataField = dataFields[i];

			// Reader
			String sVariableDescription = dataField.getDescription();
			// Newlines in the description become HTML line breaks.
			sVariableDescription = sVariableDescription.replace("\n", "<BR>");
			String sVaraibleName = dataField.getName();

			String sWorkflowVariable_DataType = dataField.getDataType()
					.getDataTypes().getBasicType().getType().toString();

			// The basic type's text is compared with String, Float or Integer, ignoring case,
			// giving STRING, FLOAT or INT; any other type stays AUTO.
			FieldType workflowVariable_Type = FieldType.AUTO;

			if (sWorkflowVariable_DataType
					.compareToIgnoreCase(String.class.getSimpleName()) == 0) {
				workflowVariable_Type = FieldType.STRING;
			} else if (sWorkflowVariable_DataType
					.compareToIgnoreCase(Float.class.getSimpleName()) == 0) {
				workflowVariable_Type = FieldType.FLOAT;
			} else if (sWorkflowVariable_DataType
					.compareToIgnoreCase(Integer.class.getSimpleName()) == 0) {
				workflowVariable_Type = FieldType.INT;
			}

			// extended attributeCollection
			ExtendedAttributes workflowVariable_ExtendedAttributes = dataField
					.getExtendedAttributes();

			// get SUBTYPE ExtendedAttribute
			ExtendedAttribute workflowVariable_SUBTYPE_EA = workflowVariable_ExtendedAttributes
					.getFirstExtendedAttributeForName("SUBTYPE");
			// A SUBTYPE of AMOUNT or DATE replaces the basic-type mapping with FLOAT or DATE;
			// other subtypes leave it unchanged.
			if (workflowVariable_SUBTYPE_EA != null) {

				String sworkflowVariable_SUBTYPE_EA_Value = workflowVariable_SUBTYPE_EA
						.getVValue();

				if (sworkflowVariable_SUBTYPE_EA_Value != null) {
					if (sworkflowVariable_SUBTYPE_EA_Value
							.compareToIgnoreCase("AMOUNT") == 0) {
						workflowVariable_Type = FieldType.FLOAT;
					} else if (sworkflowVariable_SUBTYPE_EA_Value
							.compareToIgnoreCase("DATE") == 0) {
						workflowVariable_Type = FieldType.DATE;
					}
				}
			}

			// Fields
			boolean bWorkflowVariable_AllowBlank = true;

			// An override REQUIREMENT beats the data field's first REQUIREMENT attribute, and only
			// YES, ignoring case, makes the field required.
			if (mmFieldsOverrideParameters.get(sWorkflowVariable) != null
					&& mmFieldsOverrideParameters.get(sWorkflowVariable)
							.containsKey("REQUIREMENT")) {

				bWorkflowVariable_AllowBlank = mmFieldsOverrideParameters.get(
						sWorkflowVariable).get("REQUIREMENT")
						.compareToIgnoreCase("YES") != 0;

			} else {

				ExtendedAttribute workflowVariable_REQUIREMENT_EA = workflowVariable_ExtendedAttributes
						.getFirstExtendedAttributeForName("REQUIREMENT");
				if (workflowVariable_REQUIREMENT_EA != null
						&& workflowVariable_REQUIREMENT_EA.getVValue() != null) {
					bWorkflowVariable_AllowBlank = workflowVariable_REQUIREMENT_EA
							.getVValue().compareToIgnoreCase("YES") != 0;
				}
			}

			// Every field receives the Y-m-d date format whatever its type, along with the
			// description and the data field name.
			fieldsLocal[i + 1] = new Field(sWorkflowVariable,
					workflowVariable_Type, bWorkflowVariable_AllowBlank,
					"Y-m-d", sVariableDescription, sVaraibleName);

		}

		return fieldsLocal;

	}

	/**
	 * Each key of the form DT_EVENT_<objectType>_<eventName> becomes a listener whose handler is
	 * that key's value. Listener order follows the key iteration order of mConfigParameters.
	 */
	private Listener[] generateListeners() {

		List<Listener> lListeners = new ArrayList<>();

		for (String sEA_LineValue_Key : mConfigParameters.keySet()) {

			if (sEA_LineValue_Key.startsWith("DT_EVENT_")) {

				String sEA_LineValue_Value = mConfigParameters
						.get(sEA_LineValue_Key);

				// A limit of 4 keeps underscores inside the event name: DT_EVENT_grid_cell_click
				// gives object type grid and event cell_click.
				String[] sEA_LineValue_Key_Elements = sEA_LineValue_Key.split(
						"_", 4);

				String sObjectType = sEA_LineValue_Key_Elements[2];
				String sEventName = sEA_LineValue_Key_Elements[3];

				Listener listener = new Listener(sObjectType, sEventName,
						sEA_LineValue_Value);
				lListeners.add(listener);
			}

		}

		return lListeners.toArray(new Listener[lListeners
				.size()]);

	}

}
