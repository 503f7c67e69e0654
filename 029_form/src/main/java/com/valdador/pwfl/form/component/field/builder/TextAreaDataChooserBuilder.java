/*
 * Declares the builder for a text area combined with a data chooser trigger.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextAreaDataChooser;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

public interface TextAreaDataChooserBuilder {
	
	public TextAreaDataChooser build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

}
