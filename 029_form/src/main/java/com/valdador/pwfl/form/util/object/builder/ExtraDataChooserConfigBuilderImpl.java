/*
 * Parses DATA_CHOOSER extended attributes into ExtraDataChooserConfig objects. The table form
 * scans name/value pairs and parses every DATA_CHOOSER value with the single-value form. It
 * returns the first config whose data chooser id equals the requested one, or null. The
 * single-value form splits the value into lines and classifies each with
 * ExtraDataChooserConfigOption. It keeps the id line and the custom key lines.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ExtraDataChooserConfigOption;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.CustomKey;
import com.valdador.pwfl.form.util.object.ExtraDataChooserConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("extraDataChooserConfigBuilder")
public class ExtraDataChooserConfigBuilderImpl implements ExtraDataChooserConfigBuilder {
	
	@Autowired
	private CustomKeyBuilder customKeyBuilder;

	@Override
	public ExtraDataChooserConfig build(String datachooserId, String[][] extAttrs) {
		// Each row needs at least two elements, and a null extAttrs throws.
		for(String[] extAttr : extAttrs) {
			String extAttrName = extAttr[0];
			String extAttrValue = extAttr[1];
			if(XpdlExtendedAttribute.getAttribute(extAttrName) == XpdlExtendedAttribute.DATA_CHOOSER) {
				ExtraDataChooserConfig extraConfig = build(extAttrValue);
				// datachooserId must be non-null, or equals throws on the first DATA_CHOOSER row.
				if(datachooserId.equals(extraConfig.getDataChooserId())){
					return extraConfig;
				}
			}
		}
		return null;
	}
	
	@Override
	public ExtraDataChooserConfig build(String extAttrValue) {
		ExtraDataChooserConfig config = new ExtraDataChooserConfig();
		List<CustomKey> customKeys = new ArrayList<CustomKey>();
		for(String oneExtAttr : extAttrValue.split("\n")) {
			switch (ExtraDataChooserConfigOption.getByExtAttr(oneExtAttr)) {
			case DATA_CHOOSER_ID:
				// The whole line is stored as the id; if several lines classify as the id, the
				// last one wins.
				config.setDataChooserId(oneExtAttr);
				break;
			case CUSTOM_KEY:
				customKeys.add(buildCustomKey(oneExtAttr));
				break;
			default:
				break;
			}
		}
		// Custom keys keep their line order, and the list is empty when no line matched.
		config.setCustomKeys(customKeys);
		return config;
	}
	
	private CustomKey buildCustomKey(String oneExtAttrValue) {
		return customKeyBuilder.build(oneExtAttrValue);
	}
	
}
