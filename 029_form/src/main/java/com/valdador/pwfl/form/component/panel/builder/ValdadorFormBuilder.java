/*
 * Contract for building the top-level form panel, either as a plain laid-out form or as a preview
 * that may carry a toolbar.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.ValdadorForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface ValdadorFormBuilder {

    ValdadorForm build(List<Component> items);

    ValdadorForm buildPreview(ActivityInfo activityInfo, List<Component> items);

}
