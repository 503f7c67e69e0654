/*
 * Declares how a "from disc" upload form panel is built, with an isWindow flag.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface FromDiscTabBuilder {
    FormPanel build(ActivityInfo activityInfo, boolean isWindow);

}
