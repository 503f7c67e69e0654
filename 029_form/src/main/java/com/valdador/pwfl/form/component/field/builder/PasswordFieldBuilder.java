package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.PasswordField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builds password fields, both for forms and as grid editors.
 */
public interface PasswordFieldBuilder {

    /**
     * Method builds PasswordField
     *
     * @param activityInfo
     * @param dataField    a data field from package
     * @param hidden
     * @return built PasswordField
     */
    PasswordField build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

    /**
     * The grid editor variant has no hidden flag. It starts from the text field grid editor setup.
     */
    PasswordField buildGridEditor(ActivityInfo activityInfo, DataField dataField);
}
