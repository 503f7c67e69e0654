/*
 * Builds the remote-query combo field in which a user picks a document class for the process of
 * the given activity. build reads the process definition id from ActivityInfo and names the field
 * after DocumentUploadField.DOCUMENT_CLASS_ID, so the chosen value is sent under that name. Labels
 * and messages are translated through FormTranslator with the same ActivityInfo, and the list
 * configuration comes from ListConfigBuilder. The caller's DocumentClassRight is stored on the
 * field as given.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentClassChooser;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.enumeration.TextAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.ListConfig;
import com.valdador.pwfl.form.util.object.builder.ListConfigBuilder;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentClassChooserBuilder")
public class DocumentClassChooserBuilderImpl implements DocumentClassChooserBuilder {

    @Autowired
    private ListConfigBuilder listConfigBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public DocumentClassChooser build(ActivityInfo activityInfo, DocumentClassRight documentClassRight) {
        DocumentClassChooser field = new DocumentClassChooser();
        field.setProcessDefId(activityInfo.getProcessDefId());
        field.setName(DocumentUploadField.DOCUMENT_CLASS_ID.getName());
        field.setFieldLabel(buildFieldLabel(activityInfo));
        field.setLabelWidth(WidthAndHeight.DEFAULT_LABEL_WIDTH);
        field.setLabelSeparator("");
        field.setLabelStyle(buildLabelStyle());
        field.setWidth(buildWidth());
        // Options are queried remotely, and minChars 0 below sets no minimum input length before a
        // query.
        field.setQueryMode(QueryMode.REMOTE);
        // allowBlank false makes the class choice mandatory. The translated blank text is shown at
        // the side of the field, as MessageTarget.SIDE sets.
        field.setAllowBlank(false);
        field.setStateful(true);
        field.setAutoSelect(false);
        // forceSelection is set here but not in DocumentTemplateChooserBuilderImpl, which instead
        // marks its field as non-editable.
        field.setForceSelection(true);
        field.setMinChars(0);
        field.setBlankText(buildBlankText(activityInfo));
        field.setMsgTarget(MessageTarget.SIDE);
        // The list shows each entry's name but stores its id as the value. The template chooser,
        // in contrast, uses name for both.
        field.setDisplayField("name");
        field.setValueField("id");
        field.setListConfig(buildListConfig(activityInfo));
        // The wait message for index building is translated here, while syncIndexes is left false.
        field.setBuildIndexesWaitMessage(buildBuildIndexesWaitMessage(activityInfo));
        field.setSyncIndexes(false);
        field.setDocumentClassRight(documentClassRight);
        return field;
    }

    private String buildFieldLabel(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Klasa_dokumentow");
    }

    private String buildLabelStyle() {
        CSSStyle style = new CSSStyle();
        style.setTextAlign(TextAlignment.LEFT.getName());
        return style.toString();
    }

    /**
     * The total width is the label width plus the field width, so the input keeps the full default
     * field width beside the label.
     */
    private Integer buildWidth() {
        return WidthAndHeight.DEFAULT_LABEL_WIDTH + WidthAndHeight.DEFAULT_FIELD_WIDTH;
    }

    private String buildBlankText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wybierz_klase_dokumentow");
    }

    private ListConfig buildListConfig(ActivityInfo activityInfo) {
        return listConfigBuilder.build(activityInfo);
    }

    private String buildBuildIndexesWaitMessage(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Trwa_budowanie_indeksow");
    }

}
