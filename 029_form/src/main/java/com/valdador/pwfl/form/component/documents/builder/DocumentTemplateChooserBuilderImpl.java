/*
 * Builds the remote-query combo field for choosing a document template for the process of the
 * given activity. build takes the process definition id from ActivityInfo and names the field
 * after DocumentUploadField.TEMPLATE_ID. It translates the label and blank text with the same
 * ActivityInfo and gets its list configuration from ListConfigBuilder. The layout matches the
 * document class chooser: a left-aligned label with no separator, and a width of the default label
 * width plus the default field width.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentTemplateChooser;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.enumeration.TextAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.ListConfig;
import com.valdador.pwfl.form.util.object.builder.ListConfigBuilder;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentTemplateChooserBuilder")
public class DocumentTemplateChooserBuilderImpl implements DocumentTemplateChooserBuilder {

    @Autowired
    private ListConfigBuilder listConfigBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public DocumentTemplateChooser build(ActivityInfo activityInfo) {
        DocumentTemplateChooser field = new DocumentTemplateChooser();
        field.setProcessDefId(activityInfo.getProcessDefId());
        field.setName(DocumentUploadField.TEMPLATE_ID.getName());
        field.setFieldLabel(buildFieldLabel(activityInfo));
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setLabelStyle(buildLabelStyle());
        field.setWidth(buildWidth());
        field.setQueryMode(QueryMode.REMOTE);
        // allowBlank false makes a template mandatory; the translated blank text is shown at the
        // side when none is chosen.
        field.setAllowBlank(false);
        field.setStateful(true);
        field.setAutoSelect(false);
        field.setMinChars(0);
        field.setBlankText(buildBlankText(activityInfo));
        field.setMsgTarget(MessageTarget.SIDE);
        field.setDisplayField("name");
        // Display and value fields are both name, so the stored template value is its name, not an
        // id as in the class chooser.
        field.setValueField("name");
        field.setListConfig(buildListConfig(activityInfo));
        // The field is made non-editable instead of setting forceSelection, as the class chooser
        // does.
        field.setEditable(false);
        return field;
    }

    private String buildFieldLabel(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Szablon_dokumentow");
    }

    private String buildLabelStyle() {
        CSSStyle style = new CSSStyle();
        style.setTextAlign(TextAlignment.LEFT.getName());
        return style.toString();
    }

    private Integer buildWidth() {
        return WidthAndHeight.DEFAULT_LABEL_WIDTH + WidthAndHeight.DEFAULT_FIELD_WIDTH;
    }

    private String buildBlankText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wybierz_szablon_dokumentow");
    }

    private ListConfig buildListConfig(ActivityInfo activityInfo) {
        return listConfigBuilder.build(activityInfo);
    }

}
