/*
 * Declares how action-accept buttons are built: a visibility check on configuration text, plus
 * builders with or without activity context, and default-button variants.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ActionAcceptButtonBuilder {

    boolean shouldBuild(ActivityInfo activityInfo, String extAttrValue);

    ActionAcceptButton build(ActivityInfo activityInfo, String extAttrValue);

    ActionAcceptButton build(String extAttrValue);

    ActionAcceptButton buildDefault(ActivityInfo activityInfo);

    ActionAcceptButton buildDefault();

}
