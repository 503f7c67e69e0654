/*
 * Builds the "from disc" upload form. The form holds an optional QR image and websocket
 * received-file field, a file field, a description, a document class chooser, a new-version
 * checkbox and an indexes panel, and it has upload and add-file-field buttons. Items and buttons
 * are set first. Only then does attachFileFieldToAddFileFieldButton scan them to link the first
 * FileField item to the first AddFileFieldButton, so that step must stay last.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.UploadDocumentsButton;
import com.valdador.pwfl.form.component.button.builder.AddFileFieldButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.ReceivedWebsocketFileFieldBuilder;
import com.valdador.pwfl.form.component.button.builder.UploadDocumentsButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.UploadFromDiskFieldBuilder;
import com.valdador.pwfl.form.component.documents.AddFileFieldButton;
import com.valdador.pwfl.form.component.documents.DocumentClassChooser;
import com.valdador.pwfl.form.component.documents.UploadFromDiskField;
import com.valdador.pwfl.form.component.documents.builder.DocumentClassChooserBuilder;
import com.valdador.pwfl.form.component.documents.builder.IndexesPanelBuilder;
import com.valdador.pwfl.form.component.field.Checkbox;
import com.valdador.pwfl.form.component.field.FileField;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.CheckboxBuilder;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.image.WebsocketFileQrImage;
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

@Builder("fromDiscTabBuilder")
public class FromDiscTabBuilderImpl implements FromDiscTabBuilder {

    @Autowired
    private FromTabBuilder fromTabBuilder;
    @Autowired
    private TextFieldBuilder textFieldBuilder;
    @Autowired
    private DocumentClassChooserBuilder documentClassChooserBuilder;
    @Autowired
    private CheckboxBuilder checkboxBuilder;
    @Autowired
    private IndexesPanelBuilder indexesPanelBuilder;
    @Autowired
    private UploadDocumentsButtonBuilder uploadDocumentsButtonBuilder;
    @Autowired
    private AddFileFieldButtonBuilder addFileFieldButtonBuilder;
    @Autowired
    private ReceivedWebsocketFileFieldBuilder receivedWebsocketFileFieldBuilder;
    @Autowired
    private UploadFromDiskFieldBuilder uploadFromDiskFieldBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public FormPanel build(ActivityInfo activityInfo, boolean isWindow) {
        FormPanel panel = fromTabBuilder.build(buildTitle(activityInfo));
        panel.setFrame(false);
        panel.setBorder(false);
        panel.setItems(buildItems(activityInfo, isWindow));
        panel.setButtons(buildButtons(activityInfo));
        panel.setCls("upload-file-form");
        // Must follow setItems and setButtons, because it reads both lists from the panel.
        panel = attachFileFieldToAddFileFieldButton(panel);
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dolacz_z_dysku");
    }

    private List<Component> buildItems(ActivityInfo activityInfo, boolean isWindow) {
        List<Component> items = new ArrayList<>();
        // With isWindow true, shouldBuild is not evaluated and neither the QR image nor the
        // websocket field is added. When both are added, the QR image comes first.
        if (!isWindow && receivedWebsocketFileFieldBuilder.shouldBuild()) {
            items.add(buildQrImageItem());
            items.add(receivedWebsocketFileFieldBuilder.build(activityInfo));
        }
        items.add(buildFileField(activityInfo));
        items.add(buildFileDescriptionItem(activityInfo));
        items.add(buildDocumentClassChooser(activityInfo));
        items.add(buildNewVersionItem(activityInfo));
        items.add(buildIndexesPanel(activityInfo));
        return items;
    }

    private WebsocketFileQrImage buildQrImageItem() {
        // Height and width are both 150, and the padding puts 10px below the image only.
        int size = 150;
        WebsocketFileQrImage qrImage = new WebsocketFileQrImage();
        qrImage.setHeight(size);
        qrImage.setWidth(size);
        qrImage.setPadding("0px 0px 10px 0px");
        return qrImage;
    }

    private UploadFromDiskField buildFileField(ActivityInfo activityInfo) {
        return uploadFromDiskFieldBuilder.build(activityInfo);
    }

    private TextField buildFileDescriptionItem(ActivityInfo activityInfo) {
        TextField field = textFieldBuilder.build(formTranslator.translateMessage(activityInfo, "Opis_pliku"));
        // The field name comes from DocumentUploadField rather than a literal; the checkbox below
        // does the same.
        field.setName(DocumentUploadField.DESCRIPTION.getName());
        return field;
    }

    private DocumentClassChooser buildDocumentClassChooser(ActivityInfo activityInfo) {
        // Offers only classes for which the user has the ADD right; setSyncIndexes links the
        // chooser to index handling, and the indexes panel is added right after it.
        DocumentClassChooser field = documentClassChooserBuilder.build(activityInfo, DocumentClassRight.ADD);
        field.setSyncIndexes(true);
        return field;
    }

    private Checkbox buildNewVersionItem(ActivityInfo activityInfo) {
        Checkbox field = checkboxBuilder.build(formTranslator.translateMessage(activityInfo, "Zapisz_jako_nowa_wersja_dokumentu_jesli_powtarzaja_sie_indeksy"));
        field.setName(DocumentUploadField.SAVE_AS_NEW_VERSION.getName());
        return field;
    }

    private Panel buildIndexesPanel(ActivityInfo activityInfo) {
        return indexesPanelBuilder.build(activityInfo);
    }

    /**
     * The upload button is listed before the add-file-field button; the attach step finds the
     * latter by type, not by position.
     */
    private List<Button> buildButtons(ActivityInfo activityInfo) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(buildUploadDocumentsButton(activityInfo));
        buttons.add(buildAddFileFieldButton(activityInfo));
        return buttons;
    }

    private UploadDocumentsButton buildUploadDocumentsButton(ActivityInfo activityInfo) {
        return uploadDocumentsButtonBuilder.build(activityInfo, true);
    }

    private AddFileFieldButton buildAddFileFieldButton(ActivityInfo activityInfo) {
        return addFileFieldButtonBuilder.build(activityInfo);
    }

    /**
     * Uses the first FileField item and the first AddFileFieldButton, then returns at once. If
     * either is missing, the panel is returned unchanged.
     */
    private FormPanel attachFileFieldToAddFileFieldButton(FormPanel panel) {
        for (Component item : panel.getItems()) {
            if (item instanceof FileField fileField) {
                for (Button button : panel.getButtons()) {
                    if (button instanceof AddFileFieldButton addFileFieldButton) {
                        addFileFieldButton.setFileField(fileField);
                        return panel;
                    }
                }
            }
        }
        return panel;
    }

}
