/*
 * Contract for the form save button, where shouldBuild decides for the activity whether build is
 * called. The implementation accepts a null template.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveFormButton;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SaveFormButtonBuilder {

    boolean shouldBuild(ActivityInfo activityInfo);

    SaveFormButton build(ActivityInfo activityInfo, FormTemplate formTemplate);

}
