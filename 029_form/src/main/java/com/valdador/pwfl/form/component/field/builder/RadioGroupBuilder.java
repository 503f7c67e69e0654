/*
 * Declares building a RadioGroup for one data field of an activity, with a flag saying whether the
 * group is hidden.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.RadioGroup;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public abstract interface RadioGroupBuilder {

	public abstract RadioGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
}
