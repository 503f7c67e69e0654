/*
 * Declares two ways to build a date-time field, matching the date builder but without a grid
 * editor.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.DateTimeField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

public interface DateTimeFieldBuilder {

    public DateTimeField build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

    /**
     * The index-based variant takes a disabled flag and a locale instead of activity context.
     */
    public DateTimeField build(DocumentClassIndex def, boolean disabled, Locale locale);

}
