/*
 * Builds date-time fields with the Y-m-d H:i:s format and a time trigger, for workflow variables
 * and for document class indexes. The variable path lets TextFieldBuilder fill in the common
 * properties and translates the invalid-date text through the activity. It then rewrites the value
 * so that a Date becomes a formatted string and a null becomes an empty string; it sets no start
 * day. The index path uses FieldBuilder and then buildBase, which translates through the locale
 * and starts the week on Monday.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.DateTimeField;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DayOfTheWeek;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dateTimeFieldBuilder")
public class DateTimeFieldBuilderImpl implements DateTimeFieldBuilder {

    @Autowired
    private FieldBuilder fieldBuilder;

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public DateTimeField build(final ActivityInfo activityInfo, final DataField dataField, final boolean hidden) {
        DateTimeField field = new DateTimeField();
        // The result is cast back to DateTimeField, so the text builder must hand back the same
        // type.
        field = (DateTimeField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field.setInvalidText(buildInvalidText(activityInfo));
        field.setTriggerCls("dvnt-icon-time");
        field.setFormat("Y-m-d H:i:s");
        // Normalises the value the text builder placed on the field.
        field.setValue(rebuildValue(field.getValue()));
        return field;
    }

    /**
     * A null value becomes "", a Date is formatted as text, and any other object, such as a string
     * that is already formatted, passes through unchanged.
     */
    private Object rebuildValue(final Object value) {
        if (value != null) {
            // The cast makes Java pick the Date overload instead of recursing into this method.
            return (value instanceof Date) ? rebuildValue((Date) value) : value;
        }
        return "";
    }

    private String buildInvalidText(final ActivityInfo activityInfo) {
        String translatedLabel = formTranslator.translateMessage(
                activityInfo,
                "Niepoprawny_format_daty_wymagany_format_to"
        );
        return translatedLabel + " {1}";
    }

    /**
     * Uses a 24-hour, zero-padded pattern that matches the field's "Y-m-d H:i:s" format.
     * SimpleDateFormat formats in the JVM's default time zone.
     */
    private Object rebuildValue(final Date value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(value);
    }

    @Override
    public DateTimeField build(DocumentClassIndex index, boolean readOnly, Locale locale) {
        DateTimeField field = new DateTimeField();
        field = (DateTimeField) fieldBuilder.build(field, index, readOnly, locale);
        // Unlike the variable path, the value is not rewritten here, because FieldBuilder's index
        // build sets no value.
        field = buildBase(field, locale);
        return field;
    }

    private DateTimeField buildBase(DateTimeField field, Locale locale) {
        field.setInvalidText(buildInvalidText(locale));
        field.setTriggerCls("dvnt-icon-time");
        field.setFormat("Y-m-d H:i:s");
        field.setStartDay(DayOfTheWeek.MONDAY);
        return field;
    }

    /**
     * Same message as the ActivityInfo overload, but the translation is looked up by locale.
     */
    private String buildInvalidText(Locale locale) {
        String translatedLabel = formTranslator.translateMessage(
                locale,
                "Niepoprawny_format_daty_wymagany_format_to");
        return translatedLabel + " {1}";
    }
}
