/*
 * Contract for producing a Panel from an ActivityInfo; implementations decide what the panel
 * holds.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface IndexesPanelBuilder {

    Panel build(ActivityInfo activityInfo);

}
