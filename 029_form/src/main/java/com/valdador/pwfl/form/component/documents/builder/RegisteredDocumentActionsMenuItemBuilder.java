/*
 * Builds the menu buttons for the actions available on one archived file in a given process and
 * activity. It packs the file's id, name and document class id into a DocumentViewDto and asks
 * DocumentsService for the matching actions. The toolbar builder then turns those actions into
 * buttons.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RegisteredDocumentActionsMenuItemBuilder {
    
    @Autowired
    private DocumentsService documentsService;
    @Autowired
    private DocumentViewPanelActionsToolbarBuilder documentViewPanelActionsToolbarBuilder;
    
    /**
     * The return type is written fully qualified because Component here would mean the imported
     * Spring annotation. The file must have a non-null document class, since its id is read
     * without a check.
     */
    public List<com.valdador.pwfl.form.component.Component> build(String procDefId, String actDefId, WfFile file) {
        DocumentViewDto documentViewDto = DocumentViewDto.builder()
                .fileId(file.getId())
                .fileName(file.getFileName())
                .documentClassId(file.getDocumentClass().getId())
                .build();
        List<DocumentViewAction> documentActions = documentsService.getAllDocumentViewActions(procDefId, actDefId, documentViewDto);
        return documentViewPanelActionsToolbarBuilder.buildDocumentActionsMenuButtons(documentActions);
    }
    
}
