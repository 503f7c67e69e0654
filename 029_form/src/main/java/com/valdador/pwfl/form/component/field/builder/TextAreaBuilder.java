/*
 * Declares three ways to build a TextArea: filling a given instance, creating a new one, or making
 * a grid cell editor.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface TextAreaBuilder {

	public TextArea build(TextArea field, ActivityInfo activityInfo, DataField dataField, boolean hidden);
	public TextArea build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
	public TextArea buildGridEditor(ActivityInfo activityInfo, DataField dataField);

}
