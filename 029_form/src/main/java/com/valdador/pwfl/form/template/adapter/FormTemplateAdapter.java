/*
 * Declares the single operation that applies a template item's settings to an already built form
 * component, given the activity context.
 */
package com.valdador.pwfl.form.template.adapter;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FormTemplateAdapter {

    Component applyFormTemplate(ActivityInfo activityInfo, Component component, Item item);
}
