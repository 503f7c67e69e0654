/*
 * Contract for turning archive files into form Document objects, either as a batch filtered by the
 * current task's document views or one file at a time.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.talrarex.database.documentViews.WfFileWithDocumentViewInfo;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.util.object.Document;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.List;

public interface DocumentBuilder {
    List<Document> build(List<WfFile> activityDocuments, String processDefId, String activityDefId, String userId, ActionUIFragment fragment);
    Document build(WfFileWithDocumentViewInfo wfFile);
}
