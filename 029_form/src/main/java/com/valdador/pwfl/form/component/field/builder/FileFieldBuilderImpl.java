/*
 * Builds upload file fields on top of one shared base step. That step sets the label width, a
 * left-aligned label style, the translated label and required-field text, side error messages and
 * padding. The ActivityInfo path uses the activity's locale, names the field after the first-file
 * upload entry and widens it to label plus field width. The Locale-only path names it after the
 * generic file entry and sets no width. The injected translator is used only inside the base step,
 * for the two localized texts.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.FileField;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.enumeration.TextAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("fileFieldBuilder")
public class FileFieldBuilderImpl implements FileFieldBuilder {

    /**
     * Supplies the localized label and blank texts; every public build call reaches it through
     * buildBase.
     */
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public FileField build(ActivityInfo activityInfo) {
        FileField field = new FileField();

        // Delegates so a fresh field gets exactly the same setup as a field supplied by the
        // caller.
        return build(field, activityInfo);
    }

    @Override
    public FileField build(FileField field, ActivityInfo activityInfo) {
        // Changes and returns the passed field itself, so a caller that still holds the instance
        // sees every setting made here.
        FileField resultFile = buildBase(field, activityInfo.getLocale());

        resultFile.setName(DocumentUploadField.FIRST_FILE.getName());
        resultFile.setWidth(buildWidth());

        return resultFile;
    }

    private FileField buildBase(FileField field, Locale locale) {
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setLabelStyle(buildLabelStyle());
        field.setFieldLabel(buildFieldLabel(locale));
        field.setButtonText("");
        field.setBlankText(buildBlankText(locale));
        field.setMsgTarget(MessageTarget.SIDE);
        field.setPadding("0px 1px 0px 0px");

        return field;
    }

    private String buildLabelStyle() {
        CSSStyle style = new CSSStyle();
        style.setTextAlign(TextAlignment.LEFT.getName());

        return style.toString();
    }

    private String buildFieldLabel(Locale locale) {
        return formTranslator.translateMessage(locale, "Prosze_wybrac_plik_do_przeslania");
    }

    private String buildBlankText(Locale locale) {
        return formTranslator.translateMessage(locale, "To_pole_jest_wymagane");
    }

    /**
     * Sums the two default widths so the field spans its label column plus its input area; for
     * example, widths 100 and 200 would give 300.
     */
    private Integer buildWidth() {
        return WidthAndHeight.DEFAULT_LABEL_WIDTH + WidthAndHeight.DEFAULT_FIELD_WIDTH;
    }

    @Override
    public FileField build(Locale locale) {
        FileField field = new FileField();
        field = buildBase(field, locale);
        field.setName(DocumentUploadField.FILE.getName());

        return field;
    }


}
