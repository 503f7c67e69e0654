package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.LinkDisplayField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builds a LinkDisplayField for a process variable. It is set up like a text field and marked with
 * its own CSS class.
 */
public interface LinkDisplayFieldBuilder {

    /**
     * Method builds LinkDisplayField
     *
     * @param activityInfo
     * @param dataField    a data field from package
     * @param hidden
     * @return built LinkDisplayField
     */
    LinkDisplayField build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
}
