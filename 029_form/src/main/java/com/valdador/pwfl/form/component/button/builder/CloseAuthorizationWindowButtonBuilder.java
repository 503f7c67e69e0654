package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.CloseAuthorizationWindowButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the CloseAuthorizationWindowButton object.
 */
public interface CloseAuthorizationWindowButtonBuilder {

    /**
     * Builds an {@link CloseAuthorizationWindowButton} using the given {@link ActivityInfo}.
     * @param activityInfo necessary information about the activity
     * @return the built {@link CloseAuthorizationWindowButton} object
     * @see ActivityInfo
     */
    CloseAuthorizationWindowButton build(ActivityInfo activityInfo);

}
