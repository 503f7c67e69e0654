/*
 * Contract for turning an activity's information into a ready show-comment button.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.ShowCommentButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ShowCommentButtonBuilder {

	ShowCommentButton build(ActivityInfo activityInfo);
}
