/*
 * Builds the form tab for creating a document from a template, as a FormPanel from FromTabBuilder
 * holding six input components and one action button. build takes the base panel titled by a
 * translated message, styles it, then fills it through buildItems and buildButtons. Every helper
 * receives the same ActivityInfo, so translations and choosers are resolved for the one activity.
 * The text fields and the checkbox take their names from DocumentUploadField, so their submitted
 * values are keyed by those enum names.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.builder.UseDocumentTemplateButtonBuilder;
import com.valdador.pwfl.form.component.documents.DocumentClassChooser;
import com.valdador.pwfl.form.component.documents.DocumentTemplateChooser;
import com.valdador.pwfl.form.component.documents.UseDocumentTemplateButton;
import com.valdador.pwfl.form.component.documents.builder.DocumentClassChooserBuilder;
import com.valdador.pwfl.form.component.documents.builder.DocumentTemplateChooserBuilder;
import com.valdador.pwfl.form.component.documents.builder.IndexesPanelBuilder;
import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.CheckboxBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.enumeration.DocumentUploadField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered under the builder name fromTemplateTabBuilder. The builders below are
 * Spring-autowired with the default required setting, so each must exist as a bean or injection
 * fails at context startup.
 */
@Builder("fromTemplateTabBuilder")
public class FromTemplateTabBuilderImpl implements FromTemplateTabBuilder {

    @Autowired
    private FromTabBuilder fromTabBuilder;
    @Autowired
    private DocumentTemplateChooserBuilder documentTemplateChooserBuilder;
    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private DocumentClassChooserBuilder documentClassChooserBuilder;
    @Autowired
    private IndexesPanelBuilder indexesPanelBuilder;
    @Autowired
    private UseDocumentTemplateButtonBuilder useDocumentTemplateButtonBuilder;
    @Autowired
    private FormTranslator formTranslator;
    @Autowired
    private CheckboxBuilder checkboxBuilder;

    @Override
    public FormPanel build(ActivityInfo activityInfo) {
        // The base panel comes from FromTabBuilder with the translated title, and the calls after
        // it override frame and border and add the upload-file-form CSS class.
        FormPanel panel = fromTabBuilder.build(buildTitle(activityInfo));
        panel.setFrame(false);
        panel.setBorder(false);
        panel.setCls("upload-file-form");
        // Items and buttons are each built into a new list on every call.
        panel.setItems(buildItems(activityInfo));
        panel.setButtons(buildButtons(activityInfo));
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Uzyj_szablonu");
    }

    /**
     * The order of additions is the order handed to the panel: template chooser, name,
     * description, class chooser, new-version checkbox, then the indexes panel.
     */
    private List<Component> buildItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        items.add(buildDocumentTemplateChooser(activityInfo));
        items.add(buildDocumentNameItem(activityInfo));
        items.add(buildFileDescriptionItem(activityInfo));
        items.add(buildDocumentClassChooser(activityInfo));
        items.add(buildNewVersionItem(activityInfo));
        items.add(buildIndexesPanel(activityInfo));
        return items;
    }

    /**
     * The checkbox label is a translated message key, and its name is the SAVE_AS_NEW_VERSION
     * upload field, so the choice is submitted under that key.
     */
    private Checkbox buildNewVersionItem(ActivityInfo activityInfo) {
        Checkbox field = checkboxBuilder.build(formTranslator.translateMessage(activityInfo,
                "Zapisz_jako_nowa_wersja_dokumentu_jesli_powtarzaja_sie_indeksy"));
        field.setName(DocumentUploadField.SAVE_AS_NEW_VERSION.getName());
        return field;
    }

    private TextField buildDocumentNameItem(ActivityInfo activityInfo) {
        TextField field = textFieldBuilder.build(formTranslator.translateMessage(activityInfo, "Nazwa_dokumentu"));
        field.setName(DocumentUploadField.DOCUMENT_NAME.getName());
        return field;
    }

    private DocumentTemplateChooser buildDocumentTemplateChooser(ActivityInfo activityInfo) {
        return documentTemplateChooserBuilder.build(activityInfo);
    }

    private TextField buildFileDescriptionItem(ActivityInfo activityInfo) {
        TextField field = textFieldBuilder.build(formTranslator.translateMessage(activityInfo, "Opis_dokumentu"));
        field.setName(DocumentUploadField.DESCRIPTION.getName());
        return field;
    }

    private DocumentClassChooser buildDocumentClassChooser(ActivityInfo activityInfo) {
        // The chooser is built for the DocumentClassRight.ADD right, uses orgName as its value
        // field and has index syncing enabled; the indexes panel is built separately and added
        // after it in buildItems.
        DocumentClassChooser field = documentClassChooserBuilder.build(activityInfo, DocumentClassRight.ADD);
        field.setValueField("orgName");
        field.setSyncIndexes(true);
        return field;
    }

    private Panel buildIndexesPanel(ActivityInfo activityInfo) {
        return indexesPanelBuilder.build(activityInfo);
    }

    /**
     * Only one button, the use-template button, is placed in the panel's button list.
     */
    private List<Button> buildButtons(ActivityInfo activityInfo) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(buildUseDocumentTemplateButton(activityInfo));
        return buttons;
    }

    private UseDocumentTemplateButton buildUseDocumentTemplateButton(ActivityInfo activityInfo) {
        return useDocumentTemplateButtonBuilder.build(activityInfo);
    }
}
