/*
 * Holds the settings of a grid panel whose type name is "documentstable", linked to a process and
 * an activity by their identifier strings. It also carries a Window component in its
 * documentInfoWindow property. All three properties are stored as given with no checks, so any of
 * them may be null.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.panel.GridPanel;
import com.valdador.pwfl.form.component.window.Window;

public class DocumentsTable extends GridPanel {

    private String activityId;
    private Window documentInfoWindow;
    private String processId;

    public DocumentsTable() {
        super("documentstable");
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public Window getDocumentInfoWindow() {
        return documentInfoWindow;
    }

    public void setDocumentInfoWindow(Window documentInfoWindow) {
        this.documentInfoWindow = documentInfoWindow;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

}
