/*
 * A contract for building the add-comment button for the activity described by the given
 * ActivityInfo.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.AddCommentButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface AddCommentButtonBuilder {

	public abstract AddCommentButton build(final ActivityInfo activityInfo);

}
