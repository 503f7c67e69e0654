package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.BarcodePrintButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Responsible for creating the BarcodePrintButton object.
 */
public interface BarcodePrintButtonBuilder {

    /**
     * Builds an {@link BarcodePrintButton} using the given {@link ActivityInfo} and the
     * button.print_barcode extended attribute value.
     * The extended attribute holds LabelPath=path and SOURCE=source pairs.
     * @param activityInfo necessary information about the activity
     * @param extAttrValue button.print_barcode extended attribute value.
     * @return the built {@link BarcodePrintButton} object
     * @see ActivityInfo
     */
    BarcodePrintButton build(ActivityInfo activityInfo, String extAttrValue);

}
