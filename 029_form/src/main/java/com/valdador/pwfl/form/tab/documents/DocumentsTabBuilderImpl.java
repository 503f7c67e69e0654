/*
 * Builds the process documents tab, a tab panel whose title shows a translated label and the
 * document count. The tab holds one borderless container with a secondary tab panel of upload and
 * archive sub-tabs, followed by the documents table. Which sub-tabs appear depends on the document
 * classes that DocumentsService returns for the user and process definition.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.documents.DocumentsTable;
import com.valdador.pwfl.form.component.documents.builder.DocumentsTableBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.TabPanel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentsTabBuilder")
public class DocumentsTabBuilderImpl implements DocumentsTabBuilder {

    @Autowired
    private TabBuilder tabBuilder;
    @Autowired
    private FromDiscTabBuilder fromDiscTabBuilder;
    @Autowired
    private FromArchiveTabBuilder fromArchiveTabBuilder;
    @Autowired
    private FromTemplateTabBuilder fromTemplateTabBuilder;
    @Autowired
    private DocumentsTableBuilder documentsTableBuilder;
    @Autowired
    private FormTranslator formTranslator;
    @Autowired
    private DocumentsService documentsService;

    @Override
    public Panel build(ActivityInfo activityInfo) {
        // The template keeps the literal "{}" and is stored on the panel via setTitleTemplate, so
        // the count can be substituted again later without re-translating.
        String titleTemplate = buildTitleTemplate(activityInfo);
        Panel panel = tabBuilder.build("documents_tab_panel", buildTitle(titleTemplate, activityInfo));
        panel.setTitleTemplate(titleTemplate);
        panel.setItems(buildItems(activityInfo));
        return panel;
    }

    private String buildTitleTemplate(ActivityInfo activityInfo) {
        // If the translation is "Docs" the template is "Docs ({})".
        StringBuilder title = new StringBuilder();
        title.append(formTranslator.translateMessage(activityInfo, "Dokumenty_procesu"));
        title.append(" ");
        title.append("(");
        title.append("{}");
        title.append(")");
        return title.toString();
    }

    private String buildTitle(String titleTemplate, ActivityInfo activityInfo) {
        // A null document count is shown as 0, so the title "Docs ({})" becomes "Docs (0)".
        String noOfDocuments = (activityInfo.getNoOfDocuments() == null) ? "0" : activityInfo.getNoOfDocuments().toString();
        return titleTemplate.replace("{}", noOfDocuments);
    }

    private List<Component> buildItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        items.add(buildTabPanelContainer(activityInfo));
        return items;
    }

    /**
     * The sub-tab panel and the table sit in one borderless panel, so the table always appears
     * below the sub-tabs.
     */
    private Panel buildTabPanelContainer(ActivityInfo activityInfo) {
        Panel panel = new Panel();
        panel.setBorder(false);
        panel.setItems(buildTabPanelContainerItems(activityInfo));
        return panel;
    }

    private List<Component> buildTabPanelContainerItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        items.add(buildTabPanel(activityInfo));
        // The table is added even when no sub-tab is allowed, which leaves the tab panel above it
        // empty.
        items.add(buildDocumentsTable(activityInfo));
        return items;
    }

    private TabPanel buildTabPanel(ActivityInfo activityInfo) {
        TabPanel panel = new TabPanel();
        panel.setCls("x4-secondary-tabpanel");
        panel.setBodyBorder(false);
        panel.setItems(buildTabPanelItems(activityInfo));
        return panel;
    }

    /**
     * Sub-tabs come in a fixed order: disc, archive, template. Disc and template depend on the
     * classes returned without a right argument; archive depends on those returned for "read".
     */
    private List<Component> buildTabPanelItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        List<DocumentClassDto> documentClassesAdd = documentsService.getDocumentClassesForUserAndProcess(activityInfo.getUserId(), activityInfo.getProcessDefId());
        if (!documentClassesAdd.isEmpty()) {
            // isWindow is false here, so the disc tab may include the QR image and websocket
            // field.
            items.add(fromDiscTabBuilder.build(activityInfo, false));
        }
        List<DocumentClassDto> documentClassesRead = documentsService.getDocumentClassesForUserAndProcess(activityInfo.getUserId(), "read", activityInfo.getProcessDefId());
        if (!documentClassesRead.isEmpty()) {
            items.add(fromArchiveTabBuilder.build(activityInfo));
        }
        if (!documentClassesAdd.isEmpty()) {
            items.add(fromTemplateTabBuilder.build(activityInfo));
        }
        return items;
    }

    private DocumentsTable buildDocumentsTable(ActivityInfo activityInfo) {
        return documentsTableBuilder.build(activityInfo);
    }

}
