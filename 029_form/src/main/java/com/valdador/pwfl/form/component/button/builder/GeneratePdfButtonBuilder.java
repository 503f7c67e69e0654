package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.GeneratePdfButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the GeneratePdfButton object.
 */
public interface GeneratePdfButtonBuilder {

    /**
     * Builds an {@link GeneratePdfButton} using the given {@link ActivityInfo} and the
     * button.pdf extended attribute value.
     * @param activityInfo necessary information about the activity
     * @param extAttrValue button.pdf extended attribute value.
     * @return the built {@link GeneratePdfButton} object
     * @see ActivityInfo
     */
    GeneratePdfButton build(ActivityInfo activityInfo, String extAttrValue);

}
