/*
 * Declares three ways to build a file field: from activity info alone, by filling a given field
 * from activity info, or from a locale alone.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.FileField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

/**
 * Builder for building file fields.
 *
 */
public interface FileFieldBuilder {

    FileField build(ActivityInfo activityInfo);

    FileField build(FileField field, ActivityInfo activityInfo);

    FileField build(Locale locale);
}
