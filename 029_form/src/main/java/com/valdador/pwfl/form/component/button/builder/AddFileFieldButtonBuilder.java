package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.AddFileFieldButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the AddFileFieldButton object.
 */
public interface AddFileFieldButtonBuilder {

    /**
     * Builds an {@link AddFileFieldButton} using the given {@link ActivityInfo}.
     * Unlike other buttons, this button does not need ExtendedAttribute or any other values.
     * Instead, the translator dictionary is used.
     * @param activityInfo necessary information about the activity
     * @return the built {@link AddFileFieldButton} object
     * @see ActivityInfo
     */
    AddFileFieldButton build(ActivityInfo activityInfo);

}
