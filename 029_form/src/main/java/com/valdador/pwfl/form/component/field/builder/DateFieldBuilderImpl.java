/*
 * Builds date picker fields for three uses: workflow form variables, document class index fields
 * and grid cell editors. Each entry point first has TextFieldBuilder or FieldBuilder fill in the
 * common field properties. buildBase then adds the date-specific ones: the invalid-date message,
 * the calendar trigger, the Y-m-d display and submit formats, a Monday week start, and any
 * alternative formats from a system property. The variable and grid paths then replace the default
 * display format with one read from the variable's extended attributes, so buildBase has to run
 * before that setFormat call.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.DateField;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DayOfTheWeek;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.variable.type.ExtAttrUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("dateFieldBuilder")
public class DateFieldBuilderImpl implements DateFieldBuilder {

    @Autowired
    private FieldBuilder fieldBuilder;

    @Autowired
    private TextFieldBuilder textFieldBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public DateField build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
        DateField field = new DateField();
        // The result is cast back to DateField, so the text builder must hand back a DateField.
        field = (DateField) textFieldBuilder.build(field, activityInfo, dataField, hidden);
        field = buildBase(field, activityInfo.getLocale());
        // This overrides the "Y-m-d" format that buildBase just set, so it has to come after
        // buildBase.
        field.setFormat(buildFormat(dataField.getExtendedAttributes()));
        return field;
    }

    private DateField buildBase(DateField field, Locale locale) {
        field.setInvalidText(buildInvalidText(locale));
        field.setTriggerCls("dvnt-icon-calendar-normal");
        field.setFormat("Y-m-d");
        field.setSubmitFormat("Y-m-d");
        field.setStartDay(DayOfTheWeek.MONDAY);

        // The property holds a semicolon-separated list, which is rewritten with pipes. For
        // example, "d.m.Y;d/m/Y" becomes "d.m.Y|d/m/Y|Y-m-d". When the property is blank, no
        // alternative formats are set.
        String alternativeFormats = SystemProperties.getString(DefinedSystemParameter.FORM_DATEFIELD_FORMAT);
        if (StringUtils.isNotBlank(alternativeFormats)) {
            alternativeFormats = alternativeFormats.replace(';', '|');
            alternativeFormats = addDefaultDateFormatIfNeeded(alternativeFormats);
            field.setAltFormats(alternativeFormats);
        }

        return field;
    }

    private String buildInvalidText(Locale locale) {
        String translatedLabel = formTranslator.translateMessage(
                locale,
                "Niepoprawny_format_daty_wymagany_format_to");
        // The translated text is followed by a space and a "{1}" placeholder token.
        return translatedLabel + " {1}";
    }

    /**
     * The check is a plain substring test, so a list such as "d.m.Y|Y-m-d H:i" already counts as
     * containing "Y-m-d" and gets nothing appended.
     */
    private String addDefaultDateFormatIfNeeded(String formats) {
        if (!formats.contains("Y-m-d")) {
            formats = formats
                    .concat("|")
                    .concat("Y-m-d");
        }
        return formats;
    }

    /**
     * Reads the FORMAT extended attribute; a null or empty value falls back to "Y-m-d".
     */
    private String buildFormat(final ExtendedAttributes extendedAttributes) {
        String format = ExtAttrUtils.getExtAttrValue(extendedAttributes, "FORMAT");
        if (StringUtils.isNotEmpty(format)){
            return format;
        }
        return "Y-m-d";
    }

    /**
     * This path reads no extended attributes, so index fields keep the "Y-m-d" format that
     * buildBase sets.
     */
    @Override
    public DateField build(DocumentClassIndex index, boolean readOnly, Locale locale) {
        DateField field = new DateField();
        field = (DateField) fieldBuilder.build(field, index, readOnly, locale);
        field = buildBase(field, locale);
        return field;
    }

    @Override
    public DateField buildGridEditor(ActivityInfo activityInfo, DataField dataField) {
        DateField field = new DateField();
        field = (DateField) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
        field = buildBase(field, activityInfo.getLocale());
        field.setTriggerCls("dvnt-icon-calendar-normal");
        // Resolves to the DataField overload, which reads DT_FORMAT rather than the FORMAT
        // attribute used by the form path.
        field.setFormat(buildFormat(dataField));
        return field;
    }

    private String buildFormat(DataField dataField) {
        ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
        String dtFormat = ExtAttrUtils.getExtAttrValue(extAttrs, "DT_FORMAT");
        // without a DT_FORMAT the default date format is used
        return StringUtils.defaultIfEmpty(dtFormat, "Y-m-d");
    }
}
