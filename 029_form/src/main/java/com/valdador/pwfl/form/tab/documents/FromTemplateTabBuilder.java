/*
 * Contract for building the form panel that attaches documents from a template.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FromTemplateTabBuilder {

    FormPanel build(ActivityInfo activityInfo);
}
