/*
 * Contract for building a form's top toolbar from activity information.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ValdadorFormTopToolbarBuilder {

	Toolbar build(ActivityInfo activityInfo);
}
