/*
 * Declares two ways to build a ListConfig. One uses activity info alone. The other also takes an
 * XPDL DataField, chooser element ids and labels, and per-column alignments.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ListConfig;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;

public interface ListConfigBuilder {

	ListConfig build(ActivityInfo activityInfo);
	
	ListConfig build(ActivityInfo activityInfo, DataField dataField, List<String> chooserElementIds, List<String> chooserElementLabels, Map<String, ColumnAlignment> columnAlignments);
	
}
