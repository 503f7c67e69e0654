/*
 * Declares a builder for full window data choosers and a generic method for the setup they share.
 * The generic method returns the same subtype it receives, so a caller such as the text area data
 * chooser builder can apply the shared setup and keep its own type without a cast.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.AbstractWindowDataChooser;
import com.valdador.pwfl.form.component.field.WindowDataChooser;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;

import org.enhydra.shark.xpdl.elements.DataField;

public interface WindowDataChooserBuilder {
	
	public WindowDataChooser build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
	
	public <T extends AbstractWindowDataChooser> T buildBaseWindowDataChooser(T field, ActivityInfo activityInfo, DataField dataField, DataChooserDefinition definition);

}
