/*
 * Declares the text field builder: plain builds from a name, from a data field of an activity, or
 * from a document class index with a read-only flag and locale, and grid editor builds from a data
 * field.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

public abstract interface TextFieldBuilder {

	public abstract TextField build(String name);

	public abstract TextField build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

	/**
	 * OrgStructureListBuilderImpl passes a new OrgStructureList here and casts the returned
	 * TextField back, so for that caller an implementation must return an OrgStructureList.
	 */
	public abstract TextField build(TextField field, ActivityInfo activityInfo, DataField dataField,
			boolean hidden);

	public abstract TextField build(DocumentClassIndex index, boolean readOnly, Locale locale);

	public abstract TextField buildGridEditor(ActivityInfo activityInfo, DataField dataField);

	/**
	 * The grid editor counterpart of the overload above; OrgStructureListBuilderImpl relies on the
	 * same cast of the result.
	 */
	public abstract TextField buildGridEditor(TextField field, ActivityInfo activityInfo,
			DataField dataField);
}
