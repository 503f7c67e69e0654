/*
 * Contract for building a list of components for an activity, given whether it is shown as
 * history.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface EditActivityItemBuilder {

	public List<Component> build(ActivityInfo activityInfo, Boolean isHistory);

}
