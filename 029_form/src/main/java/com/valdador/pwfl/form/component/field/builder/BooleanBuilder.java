package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builds checkboxes either from a process variable or from a document class index; each overload
 * takes read-only state from a different source.
 */
public interface BooleanBuilder {

    /**
     * Builds and returns a checkbox for the given process variable.
     * 
     * @param activityInfo
     * @param dataField
     * @param hidden
     * @return built checkbox
     */
    Checkbox build(ActivityInfo activityInfo, DataField dataField, boolean hidden);
    
    /**
     * Builds and returns a checkbox for the given document class index.
     * 
     * @param index
     * @param readOnly
     * @param locale
     * @return built checkbox
     */
    public Checkbox build(DocumentClassIndex index, boolean readOnly, Locale locale);

}
