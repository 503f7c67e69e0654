/*
 * Contract for building the comment buttons panel: build also takes the form template, while
 * buildHistory works from the activity alone.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface CommentOptionButtonsPanelBuilder {
    Panel build(ActivityInfo activityInfo, FormTemplate formTemplate);
    Panel buildHistory(ActivityInfo activityInfo);
}
