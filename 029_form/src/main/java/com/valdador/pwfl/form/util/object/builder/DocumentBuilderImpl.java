/*
 * Builds the list of documents a form shows for one task. Document view definitions for the
 * process, activity and user decide which of the activity's files appear. Each chosen file gets a
 * fallback description and, when a view is defined for the user, external preview flags; the
 * single-file build then copies it into a Document.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.talrarex.database.documentViews.DocumentViewsMethods;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.WfFileWithDocumentViewInfo;
import com.valdador.pwfl.archive.DocumentViewExternalSource;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewDto;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentBuilder")
public class DocumentBuilderImpl implements DocumentBuilder {

    /**
     * Answers whether the global document view settings allow an external preview of a file.
     */
    @Autowired
    private DocumentViewsService documentViewsService;

    @Override
    public List<Document> build(List<WfFile> activityDocuments, String processDefId, String activityDefId, String userId, ActionUIFragment fragment) {
        List<Document> documents = new ArrayList<>();
        // With no view defined for this task and user, the result is an empty list whatever files
        // the activity has.
        List<DocumentViewsTable> documentViewsTable = DocumentViewsMethods.getDocumentViewForCurrentTask(processDefId, activityDefId, userId);
        if (CollectionUtils.isNotEmpty(documentViewsTable)) {
            List<WfFileWithDocumentViewInfo> displayFilesList = DocumentViewsMethods.getDocumentsForDocumentView(documentViewsTable, activityDocuments, fragment);
            if (CollectionUtils.isNotEmpty(displayFilesList)) {
                for (WfFileWithDocumentViewInfo file : displayFilesList) {
                    WfFile wfFile = file.getWfFile();
                    // A blank description is replaced by the document class name; this changes the
                    // WfFile object itself, not just the Document built from it.
                    if (StringUtils.isBlank(wfFile.getDescription())) {
                        wfFile.setDescription(wfFile.getDocumentClass().getName());
                    }
                    // Preview flags are computed only when a document view is defined for the
                    // user; otherwise they keep whatever the file object already holds.
                    if (file.isDocumentViewDefinedForUser()) {
                        DocumentViewDto documentViewDto = DocumentViewDto.builder()
                                .fileId(wfFile.getId())
                                .fileName(wfFile.getFileName())
                                .documentClassId(wfFile.getDocumentClass().getId())
                                .build();
                        file.setAllowDisplayByOffice365(documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(processDefId, activityDefId, documentViewDto, DocumentViewExternalSource.ONE_DRIVE));
                        // Google Docs is checked only when OneDrive preview is refused, so this
                        // step never enables both.
                        if (!file.isAllowDisplayByOffice365()) {
                            file.setAllowDisplayByGoogleDocs(documentViewsService.checkAllowExternalPreviewInGlobalDocumentViewsSettings(processDefId, activityDefId, documentViewDto, DocumentViewExternalSource.GOOGLE_DOCS));
                        }
                    }

                    documents.add(build(file));
                }
            }
        }

        return documents;
    }

    @Override
    public Document build(WfFileWithDocumentViewInfo file) {
        WfFile wfFile = file.getWfFile();
        Document document = new Document();
        document.setFileId(wfFile.getId());
        document.setDescription(wfFile.getDescription());
        document.setName(wfFile.getFileName());
        document.setAllowDisplayByOffice365(file.isAllowDisplayByOffice365());
        document.setAllowDisplayByGoogleDocs(file.isAllowDisplayByGoogleDocs());
        document.setDocumentClassId(wfFile.getDocumentClass().getId());
        return document;
    }

}
