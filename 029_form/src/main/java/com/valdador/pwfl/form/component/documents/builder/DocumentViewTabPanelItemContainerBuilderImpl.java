/*
 * Builds one tab of the document viewer, holding a title, an optional actions toolbar and the view
 * panel. The title comes from the description, a translated document class name or a numbered
 * fallback. The actions are asked from DocumentsService using the definition ids and a DTO of
 * document properties. The panel itself is delegated to DocumentViewPanelBuilder with the instance
 * ids, so both definition and instance ids are needed.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.component.documents.DocumentViewPanel;
import com.valdador.pwfl.form.component.documents.DocumentViewTabPanelItemContainer;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentViewTabPanelItemContainerBuilder")
public class DocumentViewTabPanelItemContainerBuilderImpl implements DocumentViewTabPanelItemContainerBuilder {

    @Autowired
    private DocumentViewPanelActionsToolbarBuilder documentViewPanelActionsToolbarBuilder;

    @Autowired
    private DocumentViewPanelBuilder documentViewPanelBuilder;

    @Autowired
    private DocumentsService documentService;

    @Autowired
    private DocumentClassService documentClassService;

    @Override
    public DocumentViewTabPanelItemContainer build(Document document, int index, String processDefId, String processId,
            String activityDefId, String activityId, String processRightKey) {
        DocumentViewTabPanelItemContainer container = new DocumentViewTabPanelItemContainer();
        String title = buildTitle(document, index);
        container.setTitle(title);
        // The tooltip reuses the title string, including its escaping.
        container.setTooltip(title);
        List<Component> panelItems = new ArrayList<>();
        DocumentViewDto documentViewDto = DocumentViewDto.builder()
                .fileId(document.getFileId())
                .fileName(document.getName())
                .documentClassId(document.getDocumentClassId())
                .allowDisplayByOffice365(document.isAllowDisplayByOffice365())
                .allowDisplayByGoogleDocs(document.isAllowDisplayByGoogleDocs())
                .build();
        // Actions are looked up by process and activity definition ids, not instance ids, so all
        // instances of an activity share the same action set.
        List<DocumentViewAction> documentViewActions = documentService.getAllDocumentViewActions(processDefId, activityDefId, documentViewDto);
        // A null or empty action list adds no toolbar, leaving the panel as the only item.
        if (CollectionUtils.isNotEmpty(documentViewActions)) {
            panelItems.add(buildDocumentViewActionsToolbar(documentViewActions));
        }
        // Added last so the toolbar, when present, always precedes the panel in the item list.
        panelItems.add(buildDocumentViewPanel(document, index, processId, activityId, processRightKey));
        container.setItems(panelItems);
        return container;
    }

    private String buildTitle(Document document, int index) {
        // Example: a blank description at index 0 gives "Doc 1", because the shown number is index
        // plus one.
        if (StringUtils.isBlank(document.getDescription())) {
            return "Doc " + (index + 1);
        }
        // When the description equals the class name exactly, the translated class name is
        // returned instead and skips the escaping below.
        if (document.getDocumentClassId() != null) {
            DocumentClass documentClass = documentClassService.get(document.getDocumentClassId());
            if (document.getDescription().equals(documentClass.getName())) {
                return documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME);
            }
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; e.g. the text a"b\c becomes a\"b\\c.
        String description = new I18NCustom().getStringSilent(document.getDescription());
        return description.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private Toolbar buildDocumentViewActionsToolbar(List<DocumentViewAction> documentViewActions) {
        return documentViewPanelActionsToolbarBuilder.build(documentViewActions);
    }

    private DocumentViewPanel buildDocumentViewPanel(Document document, int index, String processId, String activityId,
            String processRightKey) {
        return documentViewPanelBuilder.build(document, index, processId, activityId, processRightKey);
    }

}
