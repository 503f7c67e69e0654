/*
 * A contract for building the form panel that holds an activity's comment area and its buttons.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface CommentAreaPanelBuilder {

	public abstract FormPanel build(final ActivityInfo activityInfo);

}
