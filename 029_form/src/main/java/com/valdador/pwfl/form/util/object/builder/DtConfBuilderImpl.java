/*
 * Parses a DT_CONF_ extended attribute into a DtConf. The name after the prefix is split into a
 * variable id and a trailing DtConfType suffix, and the value becomes a Boolean. The id is derived
 * first because the type lookup reuses it to find the suffix.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DtConfType;
import com.valdador.pwfl.form.util.object.DtConf;

import org.apache.commons.lang3.StringUtils;

@Builder("dtConfBuilder")
public class DtConfBuilderImpl implements DtConfBuilder {
	
	@Override
	public DtConf build(String oneExtAttrName, String oneExtAttrValue) {
		String variableId = buildVariableId(oneExtAttrName);
		DtConf dtConf = new DtConf();
		dtConf.setVariableId(variableId);
		dtConf.setType(buildType(oneExtAttrName, variableId));
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		dtConf.setValue(Boolean.valueOf(oneExtAttrValue));
		return dtConf;
	}
	
	private String buildVariableId(String oneExtAttrName) {
		// The prefix is skipped by length, not checked, so a name shorter than DT_CONF_ throws.
		String variableIdWithDtConfType = oneExtAttrName.substring("DT_CONF_".length());
		if (variableIdWithDtConfType.endsWith("_" + DtConfType.DT_HIDDEN.toString())) {
			return separateVariableId(variableIdWithDtConfType, DtConfType.DT_HIDDEN);
		} else if (variableIdWithDtConfType.endsWith("_" + DtConfType.READONLY.toString())) {
			return separateVariableId(variableIdWithDtConfType, DtConfType.READONLY);
		} else {
			// An empty id is how an unknown suffix is signalled; buildType then returns
			// UNSUPPORTED.
			return "";
		}
	}

	private String separateVariableId(String variableIdWithDtConfType, DtConfType dtConfType) {
		// indexOf finds the first occurrence, so an id that itself contains the suffix text is cut
		// at that earlier point.
		return variableIdWithDtConfType.substring(0, variableIdWithDtConfType.indexOf("_" + dtConfType.toString()));
	}

	private DtConfType buildType(String oneExtAttrName, String variableId) {
		if (StringUtils.isBlank(variableId)) {
			return DtConfType.UNSUPPORTED;
		}
		String variableIdWithPostfix = variableId + "_";
		// Takes the text after the first match of id plus underscore in the full name, which is
		// the suffix, and looks up its DtConfType.
		return DtConfType.getDtConfType(oneExtAttrName.substring(oneExtAttrName.indexOf(variableIdWithPostfix) + variableIdWithPostfix.length()));
	}
	
}
