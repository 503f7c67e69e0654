/*
 * Contract for producing the sequential-navigation form components for an activity, with a flag
 * that selects the history view.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.List;

public interface SequentialItemsBuilder {

    List<Component> build(ActivityInfo activityInfo, Boolean isHistory);

}
