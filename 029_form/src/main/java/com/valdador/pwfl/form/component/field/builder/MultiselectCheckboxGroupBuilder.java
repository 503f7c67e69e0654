package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.CheckboxGroup;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builds a CheckboxGroup in which one variable holds several selected values, with one checkbox
 * per configured value.
 */
public interface MultiselectCheckboxGroupBuilder {

    /**
     * Method builds CheckboxGroup
     *
     * @param activityInfo
     * @param dataField    a data field from package
     * @param hidden
     * @return built CheckboxGroup
     */
    CheckboxGroup build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

}
