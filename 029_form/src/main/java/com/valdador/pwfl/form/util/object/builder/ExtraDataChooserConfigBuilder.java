/*
 * Declares parsing data chooser extended attributes into ExtraDataChooserConfig, from an attribute
 * table or from one value.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ExtraDataChooserConfig;

public interface ExtraDataChooserConfigBuilder {
	
	ExtraDataChooserConfig build(String datachooserId, String[][] extAttrs);
	
	ExtraDataChooserConfig build(String extAttrValue);
	
}
