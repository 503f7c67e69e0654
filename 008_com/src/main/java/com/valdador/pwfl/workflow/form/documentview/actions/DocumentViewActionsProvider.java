/*
 * Lists the actions for a document view in a process, where the activity id may be null, and
 * streams each action's script by its id.
 */
package com.valdador.pwfl.workflow.form.documentview.actions;

import java.io.InputStream;
import java.util.List;

import javax.annotation.Nullable;

public interface DocumentViewActionsProvider {

    List<DocumentViewActionDto> getDocumentViewActions(String processId, @Nullable String activityId, DocumentViewDto documentView);

    InputStream getDocumentViewActionJS(String actionId);
}
