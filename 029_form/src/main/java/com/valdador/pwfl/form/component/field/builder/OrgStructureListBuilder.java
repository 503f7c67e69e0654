/*
 * Declares how OrgStructureList combo fields are built: two builds from an ActivityInfo, one plain
 * with a hidden flag and one as a grid editor, plus a lighter build from an ActivityForm that
 * carries the variable's current value.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.OrgStructureList;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public abstract interface OrgStructureListBuilder {

	public abstract OrgStructureList build(ActivityInfo activityInfo, DataField dataField,
			boolean hidden, String extAttrValue);

	public abstract OrgStructureList buildGridEditor(ActivityInfo activityInfo, DataField dataField,
			String extAttrValue);

	public abstract OrgStructureList build(ActivityForm activityForm, DataField dataField,
			String variableValue);
}
