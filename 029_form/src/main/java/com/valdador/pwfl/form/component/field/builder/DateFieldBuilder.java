/*
 * Declares how date fields are built, either from a workflow activity's XPDL data field or from a
 * document class index entry with a locale.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.DateField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

public interface DateFieldBuilder {

    public DateField build(ActivityInfo activityInfo, DataField dataField, boolean hidden);

    public DateField build(DocumentClassIndex def, boolean disabled, Locale locale);

    /**
     * The grid editor variant takes no hidden flag.
     */
    public DateField buildGridEditor(ActivityInfo activityInfo, DataField dataField);

}
