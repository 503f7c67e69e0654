/*
 * Assembles the archive tab form from a base form panel made by the shared form tab builder,
 * titled with a translated message. The form holds a document class chooser requested for the READ
 * right, then an indexes panel, with one search button below them. Each child component comes from
 * its own injected builder, which receives the same activity info. This class only orders and
 * places those components and adjusts the base panel's look.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.documents.DocumentClassChooser;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveButton;
import com.valdador.pwfl.form.component.documents.builder.DocumentClassChooserBuilder;
import com.valdador.pwfl.form.component.documents.builder.IndexesPanelBuilder;
import com.valdador.pwfl.form.component.documents.builder.SearchDocumentsInArchiveButtonBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("fromArchiveTabBuilder")
public class FromArchiveTabBuilderImpl implements FromArchiveTabBuilder {

    @Autowired
    private FromTabBuilder fromTabBuilder;

    @Autowired
    private DocumentClassChooserBuilder documentClassChooserBuilder;
    @Autowired
    private IndexesPanelBuilder indexesPanelBuilder;
    @Autowired
    private SearchDocumentsInArchiveButtonBuilder searchDocumentsInArchiveButtonBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public FormPanel build(ActivityInfo activityInfo) {
        // The base builder turns framing on; the next two calls switch framing and the border off,
        // so this tab overrides that default.
        FormPanel panel = fromTabBuilder.build(buildTitle(activityInfo));
        panel.setFrame(false);
        panel.setBorder(false);
        panel.setCls("upload-file-form");
        panel.setItems(buildItems(activityInfo));
        panel.setButtons(buildButtons(activityInfo));
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dolacz_z_archiwum");
    }

    /**
     * Order matters in the vertical box layout set by the base builder: the class chooser renders
     * above the indexes panel.
     */
    private List<Component> buildItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        items.add(buildDocumentClassBuilder(activityInfo));
        items.add(buildIndexesPanel(activityInfo));
        return items;
    }

    private DocumentClassChooser buildDocumentClassBuilder(ActivityInfo activityInfo) {
        // Passes DocumentClassRight.READ as the right the chooser is built for.
        return documentClassChooserBuilder.build(activityInfo, DocumentClassRight.READ);
    }

    private Panel buildIndexesPanel(ActivityInfo activityInfo) {
        return indexesPanelBuilder.build(activityInfo);
    }

    /**
     * The list holds a single search button, which the base builder's centre button alignment
     * places in the middle.
     */
    private List<Button> buildButtons(ActivityInfo activityInfo) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(buildSearchDocumentsInArchiveButton(activityInfo));
        return buttons;
    }

    private SearchDocumentsInArchiveButton buildSearchDocumentsInArchiveButton(ActivityInfo activityInfo) {
        return searchDocumentsInArchiveButtonBuilder.build(activityInfo);
    }
}
