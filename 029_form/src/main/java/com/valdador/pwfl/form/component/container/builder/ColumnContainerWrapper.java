/*
 * Contract for wrapping a list of components in a Container. The three overloads all take the
 * activity info and items; two also take a form template, and one of those also takes a row.
 */
package com.valdador.pwfl.form.component.container.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Row;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface ColumnContainerWrapper {

    Container wrap(ActivityInfo activityInfo, List<Component> items);

    Container wrap(ActivityInfo activityInfo, List<Component> items, FormTemplate formTemplate, Row row);

    Container wrap(ActivityInfo activityInfo, List<Component> items, FormTemplate formTemplate);

}
