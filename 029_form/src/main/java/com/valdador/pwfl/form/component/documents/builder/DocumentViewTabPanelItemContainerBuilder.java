/*
 * Contract for building the tab container of one document at a given index from process and
 * activity definition and instance ids plus a right key.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentViewTabPanelItemContainer;
import com.valdador.pwfl.form.util.object.Document;

public interface DocumentViewTabPanelItemContainerBuilder {

    DocumentViewTabPanelItemContainer build(Document document, int index, String processDefId, String processId,
            String activityDefId, String activityId, String processRightKey);

}
