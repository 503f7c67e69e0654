/*
 * Contract for building a variable-set table Button from the activity context and the table id.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface BasicVariableSetButtonBuilder {
	
	public Button build(ActivityInfo activityInfo, String tableId);

}
