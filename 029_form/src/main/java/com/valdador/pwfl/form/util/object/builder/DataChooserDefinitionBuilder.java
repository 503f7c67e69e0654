/*
 * Declares how a DataChooserDefinition is built from translation info, a data field and a
 * two-dimensional array of extended attributes.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.language.ActivityTranslationInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;

import org.enhydra.shark.xpdl.elements.DataField;

public interface DataChooserDefinitionBuilder {

	DataChooserDefinition build(ActivityTranslationInfo activityTranslationInfo, String[][] exAttrs, DataField dataField);
	
}
