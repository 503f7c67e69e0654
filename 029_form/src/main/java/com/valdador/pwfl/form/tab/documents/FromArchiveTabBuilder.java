/*
 * Contract for building the form panel that attaches documents from the archive.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FromArchiveTabBuilder {

    FormPanel build(ActivityInfo activityInfo);
}
