/*
 * Declares the shared step that fills in label, sizing, validation and read-only properties on any
 * form field. There are entry points for a plain label, a workflow variable, a document class
 * index and a grid editor, plus the layout overrides that a form template Item applies afterwards.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Builder for building generic fields.
 *
 */
public interface FieldBuilder {

    Field build(Field field, String label);

    Field build(Field field, ActivityInfo activityInfo, DataField dataField, boolean hidden);

    Field build(Field field, DocumentClassIndex index, boolean readOnly, Locale locale);

    Field buildGridEditor(Field field, ActivityInfo activityInfo, DataField dataField);

    Field applyFormTemplate(ActivityInfo activityInfo, Field field, Item item);

    /**
     * Returns an Item whose label and size have defaults filled in for any unset values.
     */
    Item snapshotWithDefaults(Item item);

}
