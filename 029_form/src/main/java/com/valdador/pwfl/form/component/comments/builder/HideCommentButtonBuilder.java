/*
 * Contract for turning an activity's information into a ready hide-comment button.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.HideCommentButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface HideCommentButtonBuilder {

	HideCommentButton build(ActivityInfo activityInfo);

}
