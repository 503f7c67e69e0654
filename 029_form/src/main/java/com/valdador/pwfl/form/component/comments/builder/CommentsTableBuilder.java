/*
 * A contract for building a comments table for an activity in three variants: standard, history
 * and preview. Each variant is built from the same ActivityInfo.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.CommentsTable;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface CommentsTableBuilder {

	public abstract CommentsTable build(ActivityInfo activityInfo);

	public abstract CommentsTable buildHistory(ActivityInfo activityInfo);

	public abstract CommentsTable buildPreview(ActivityInfo activityInfo);
	

}
