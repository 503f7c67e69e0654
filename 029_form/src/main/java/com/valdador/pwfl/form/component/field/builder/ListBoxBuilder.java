/*
 * Contract for building a ListBox from an XPDL DataField in three settings: an activity, an
 * activity form with a variable's value, or a grid editor.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.ListBox;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface ListBoxBuilder {

	ListBox build(ActivityInfo activityInfo, DataField dataField, boolean hidden, boolean filtering, boolean lazyInit,
			String extAttrValue);

	ListBox build(ActivityForm activityForm, DataField dataField, String variableValue);

	/**
	 * Takes the same inputs as the activity variant, except the hidden flag.
	 */
	ListBox buildGridEditor(ActivityInfo activityInfo, DataField dataField, boolean filtering, boolean lazyInit,
			String extAttrValue);

}
