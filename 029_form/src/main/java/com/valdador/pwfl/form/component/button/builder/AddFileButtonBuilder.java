package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.AddFileButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the AddFileButton object.
 */
public interface AddFileButtonBuilder {

    /**
     * Builds an {@link AddFileButton} using the given {@link ActivityInfo} and the
     * button.add_file extended attribute value.
     * In the extended attribute a name of a document class should occur. This class is used
     * in creating file adding window (when the button is clicked) and button name itself.
     * @param activityInfo necessary information about the activity
     * @param extAttrValue button.add_file extended attribute value
     * @return the built {@link AddFileButton} object
     * @see ActivityInfo
     */
    AddFileButton build(ActivityInfo activityInfo, String extAttrValue);

}
