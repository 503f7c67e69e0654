/*
 * Applies styling from a form template item to an already built button in the activity's context.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ButtonBuilder {

    Button applyFormTemplate(ActivityInfo activityInfo, Button button, Item item);

}
