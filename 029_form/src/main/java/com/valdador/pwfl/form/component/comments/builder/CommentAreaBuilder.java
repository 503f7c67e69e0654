/*
 * A contract for building the comment text area for the given activity.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface CommentAreaBuilder {

	public abstract TextArea build(final ActivityInfo activityInfo);

}
