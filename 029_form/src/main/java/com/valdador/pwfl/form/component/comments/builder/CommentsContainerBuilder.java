/*
 * Contract for building the comments container in three variants: build and buildPreview take the
 * form template, while buildHistory needs only the activity.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface CommentsContainerBuilder {
    Container build(ActivityInfo activityInfo, FormTemplate formTemplate);
    Container buildHistory(ActivityInfo activityInfo);
    Container buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate);
}
