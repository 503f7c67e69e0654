/*
 * Builds a VariableSetInfo from a variable set's configuration text, which holds one name=value
 * pair per line, split at the first "=". The id, title, columns and hidden columns are each built
 * by rescanning all lines and acting on the kind that VariableSetConfig reports for each line's
 * name. The id is set before the title is built, because the title translation receives it. The
 * size comes from the form, not from the text.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DtConfType;
import com.valdador.pwfl.form.util.enumeration.VariableSetConfig;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.DtConf;
import com.valdador.pwfl.form.util.object.VariableSetInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("variableSetInfoBuilder")
public class VariableSetInfoBuilderImpl implements VariableSetInfoBuilder {
	
	@Autowired
	private DtConfBuilder dtConfBuilder;
	@Autowired
	private FormTranslator formTranslator;
	
	@Override
	public VariableSetInfo build(ActivityForm activityForm, String extAttrValue, int variableSetNo) {
		VariableSetInfo info = new VariableSetInfo();
		info.setId(buildId(extAttrValue, variableSetNo));
		info.setTitle(buildTitle(activityForm, extAttrValue, variableSetNo, info.getId()));
		info.setColumns(buildColumns(extAttrValue));
		info.setHiddenColumns(buildHiddenColumns(extAttrValue));
		info.setSize(buildSize(activityForm, variableSetNo));
		return info;
	}

	private String buildId(String extAttrValue, int variableSetNo) {
		// The first DT_TABLE_ID line wins; without one, the id comes from the set number, e.g. 3
		// gives "variable_set_3". A matching line must contain "=", or reading its value part
		// fails.
		for (String oneExtAttr : extAttrValue.split("\n")) {
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			String oneExtAttrName = oneExtAttrSplit[0];
			switch (VariableSetConfig.getConfigOption(oneExtAttrName)) {
			case DT_TABLE_ID:
				return oneExtAttrSplit[1];
			default:
				break;
			}
		}
		return buildDefaultId(variableSetNo);
	}

	private String buildDefaultId(int variableSetNo) {
		return "variable_set_" + String.valueOf(variableSetNo);
	}
	
	private String buildTitle(ActivityForm activityForm, String extAttrValue, int variableSetNo, String variableSetId) {
		String defaultTitle = buildDefaultTitle(extAttrValue);
		return formTranslator.translateVariableSetTitle(activityForm, variableSetNo, variableSetId, defaultTitle);
	}
	
	/**
	 * As in buildId, the first DT_TABLE_NAME line supplies the default title passed to the
	 * translator; with no such line the default is an empty string.
	 */
	private String buildDefaultTitle(String extAttrValue) {
		for (String oneExtAttr : extAttrValue.split("\n")) {
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			String oneExtAttrName = oneExtAttrSplit[0];
			switch (VariableSetConfig.getConfigOption(oneExtAttrName)) {
			case DT_TABLE_NAME:
				return oneExtAttrSplit[1];
			default:
				break;
			}
		}
		return "";
	}
	
	private List<String> buildColumns(String extAttrValue) {
		List<String> columns = new ArrayList<>();
		for (String oneExtAttr : extAttrValue.split("\n")) {
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			String oneExtAttrName = oneExtAttrSplit[0];
			switch (VariableSetConfig.getConfigOption(oneExtAttrName)) {
			case COLUMN:
				// For COLUMN lines, the name part before "=" is recorded as the column, not the
				// value.
				columns.add(oneExtAttrName);
				break;
			default:
				break;
			}
		}
		return columns;
	}
	
	private List<String> buildHiddenColumns(String extAttrValue) {
		List<String> columns = new ArrayList<>();
		for (String oneExtAttr : extAttrValue.split("\n")) {
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			String oneExtAttrName = oneExtAttrSplit[0];
			switch (VariableSetConfig.getConfigOption(oneExtAttrName)) {
			// DT_CONF lines are parsed by the injected DtConf builder. The variable id is kept
			// only when the parsed type is DT_HIDDEN and its value is true.
			case DT_CONF:
				String oneExtAttrValue = oneExtAttrSplit[1];
				DtConf dtConf = buildDtConf(oneExtAttrName, oneExtAttrValue);
				if (isHidden(dtConf)) {
					columns.add(dtConf.getVariableId());
				}
				break;
			default:
				break;
			}
		}
		return columns;
	}
	
	private DtConf buildDtConf(String oneExtAttrName, String oneExtAttrValue) {
		return dtConfBuilder.build(oneExtAttrName, oneExtAttrValue);
	}
	
	private boolean isHidden(DtConf dtConf) {
		return dtConf.getType().equals(DtConfType.DT_HIDDEN) && dtConf.getValue();
	}
	
	/**
	 * Sizes are looked up by the numbered key, even when a DT_TABLE_ID line gives the set another
	 * id. An absent key gives null; otherwise the first element is parsed as an integer.
	 */
	private Integer buildSize(ActivityForm activityForm, int variableSetNo) {
		String key = "variable_set_" + String.valueOf(variableSetNo);
		String[] size = activityForm.getVariableSetsSizes().get(key);
		return size == null ? null : Integer.valueOf(size[0]);
	}
}
