/*
 * Builds the list configuration for a data chooser dropdown. The one-argument build returns only
 * the shared base: translated loading text and resizing from the south-east corner. The
 * five-argument build starts from that same base and adds an id, persisted state keyed by process,
 * activity and field, styling classes, a minimum width and an HTML table template. The template is
 * built from a base alignment, a header row and a repeated item row, with both rows produced by
 * walking the same id and name lists in step.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.Resizer;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ListConfig;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("listConfigBuilder")
public class ListConfigBuilderImpl implements ListConfigBuilder {
	
	@Autowired
	private FormTranslator formTranslator;
	
	@Override
	public ListConfig build(ActivityInfo activityInfo) {
		return buildBase(activityInfo);
	}
	
	/**
	 * Shared by both build methods, so any setting placed here applies to plain and data chooser
	 * lists alike.
	 */
	private ListConfig buildBase(ActivityInfo activityInfo) {
		ListConfig listConfig = new ListConfig();
		listConfig.setLoadingText(buildLoadingText(activityInfo));
		listConfig.setResizable(true);
		listConfig.setResizeHandles(Resizer.SE);
		return listConfig;
	}

	private String buildLoadingText(ActivityInfo activityInfo) {
		// The literal and the activity go to the translator, and its result becomes the loading
		// text.
		return formTranslator.translateMessage(activityInfo, "Wczytywanie");
	}

	@Override
	public ListConfig build(ActivityInfo activityInfo, DataField dataField,
			List<String> chooserElementIds, List<String> chooserElementNames,
			Map<String, ColumnAlignment> columnAlignments) {
		// Starting from the base keeps the loading text and resize settings; the calls below only
		// add to it.
		ListConfig listConfig = buildBase(activityInfo);
		listConfig.setId(buildId(dataField));
		listConfig.setStateful(true);
		listConfig.setStateId(buildStateId(activityInfo, dataField));
		listConfig.setMinWidth(WidthAndHeight.DATA_CHOOSER_MIN_LIST_WIDTH);
		// The item class is the same literal set on each repeated row in buildTemplate.
		listConfig.setItemCls("form-datachooser-dropdown-item");
		listConfig.setTpl(buildTemplate(dataField, chooserElementIds, chooserElementNames, columnAlignments));
		listConfig.setCls("form-datachooser-dropdown");
		listConfig.setShadow(false);
		return listConfig;
	}
	
	private String buildId(DataField dataField) {
		return dataField.getId() + "_bound_list";
	}
	
	/**
	 * Example: process definition P1, activity A2 and field F3 give
	 * "state_id_P1_A2_F3_bound_list". The key is distinct per process, activity and field, unlike
	 * the id from buildId, which carries only the field id.
	 */
	private String buildStateId(ActivityInfo activityInfo, DataField dataField) {
		StringBuilder stateId = new StringBuilder();
		stateId.append("state_id_");
		stateId.append(activityInfo.getProcessDefId());
		stateId.append("_");
		stateId.append(activityInfo.getActivityDefId());
		stateId.append("_");
		stateId.append(dataField.getId());
		stateId.append("_bound_list");
		return stateId.toString();
	}

	/**
	 * The result has a header row of column names, then a <tpl for='.'> block that repeats one row
	 * for each record, with {id} placeholders filled from that record. Header and item rows skip
	 * the same blank-named columns, so their cell counts match.
	 */
	private String buildTemplate(DataField dataField, List<String> chooserElementIds, List<String> chooserElementNames,
			Map<String, ColumnAlignment> columnAlignments) {
		String baseTextAlignment = buildBaseTemplateTextAlignment(dataField);
		StringBuffer tpl = new StringBuffer();
		tpl.append("<table class='data-table'>");
		tpl.append("<thead><tr>");
		tpl.append(buildTemplateHeader(chooserElementIds, chooserElementNames, baseTextAlignment, columnAlignments));
		tpl.append("</tr></thead>");
		tpl.append("<tpl for='.'>");
		tpl.append("<tr class='form-datachooser-dropdown-item'>");
		tpl.append(buildTemplateItem(chooserElementIds, chooserElementNames, baseTextAlignment, columnAlignments));
		tpl.append("</tr></tpl></table>");
		return tpl.toString();
	}
	
	/**
	 * The field's DC_ALIGN extended attribute is the default alignment for every column; a missing
	 * or blank value falls back to "center".
	 */
	private String buildBaseTemplateTextAlignment(DataField dataField) {
		ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
		String textAlignment = ExtAttrUtils.getExtAttrValue(extAttrs, "DC_ALIGN");
		if (StringUtils.isBlank(textAlignment)) {
			return "center";
		}
		return textAlignment;
	}

	/**
	 * Ids are walked by index and the name at the same index is used, so the names list must be at
	 * least as long as the ids list. Example: ids [code, label] and names ["Code", " "] give one
	 * <th> reading Code, because the blank-named column is left out.
	 */
	private String buildTemplateHeader(List<String> chooserElementIds, List<String> chooserElementNames, String baseTextAlignment, Map<String, ColumnAlignment> columnAlignments) {
		StringBuffer header = new StringBuffer();
		for (int i = 0; i < chooserElementIds.size(); i++) {
			String chooserElementName = chooserElementNames.get(i);
			if (StringUtils.isNotBlank(chooserElementName)) {
				String textAlignment = buildTemplateTextAlignment(chooserElementName, baseTextAlignment, columnAlignments);
				String cellValue = new String(chooserElementName);
				header.append(buildTemplateCell(textAlignment, cellValue, "th"));
			}
		}
		return header.toString();
	}

	private String buildTemplateItem(List<String> chooserElementIds, List<String> chooserElementNames, String baseTextAlignment, Map<String, ColumnAlignment> columnAlignments) {
		StringBuffer item = new StringBuffer();
		for (int i = 0; i < chooserElementIds.size(); i++) {
			String chooserElementName = chooserElementNames.get(i);
			if (StringUtils.isNotBlank(chooserElementName)) {
				String textAlignment = buildTemplateTextAlignment(chooserElementName, baseTextAlignment, columnAlignments);
				// Example: id code gives the placeholder {code}, while the header cell for the
				// same column shows the name instead.
				String cellValue = "{" + chooserElementIds.get(i) + "}";
				item.append(buildTemplateCell(textAlignment, cellValue, "td"));
			}
		}
		return item.toString();
	}
	
	/**
	 * Overrides are looked up by the column's display name, not its id; a name absent from the map
	 * keeps the field-wide base alignment.
	 */
	private String buildTemplateTextAlignment(String chooserElementName, String baseTextAlignment, Map<String, ColumnAlignment> columnAlignments) {
		if (columnAlignments.containsKey(chooserElementName)) {
			ColumnAlignment columnAlignment = columnAlignments.get(chooserElementName);
			return columnAlignment.getName();
		}
		return baseTextAlignment;
	}
	
	/**
	 * Example: ("left", "{code}", "td") gives <td style='text-align: left;'>{code}</td>, with the
	 * value inserted as given.
	 */
	private String buildTemplateCell(String textAlignment, String cellValue, String tag) {
		StringBuffer cell = new StringBuffer();
		cell.append("<");
		cell.append(tag);
		cell.append(" style='text-align: ");
		cell.append(textAlignment);
		cell.append(";'>");
		cell.append(cellValue);
		cell.append("</");
		cell.append(tag);
		cell.append(">");
		return cell.toString();
	}
}
