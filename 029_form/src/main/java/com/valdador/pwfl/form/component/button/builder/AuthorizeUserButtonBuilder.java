package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.AuthorizeUserButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the AuthorizeUserButton object.
 */
public interface AuthorizeUserButtonBuilder {

    /**
     * Builds an {@link AuthorizeUserButton} using the given {@link ActivityInfo}.
     * @param activityInfo necessary information about the activity
     * @return the built {@link AuthorizeUserButton} object
     * @see ActivityInfo
     */
    AuthorizeUserButton build(ActivityInfo activityInfo);

}
