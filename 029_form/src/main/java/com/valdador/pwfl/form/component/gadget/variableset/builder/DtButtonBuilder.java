/*
 * Contract for building a DtButton from the activity context and an extended attribute value
 * string.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DtButtonBuilder {

	DtButton build(ActivityInfo activityInfo, String extAttrValue);

}
