/*
 * Declares the contract for turning an activity's info into a description tab panel.
 */
package com.valdador.pwfl.form.tab.description;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DescriptionTabBuilder {

    Panel build(ActivityInfo activityInfo);
}
