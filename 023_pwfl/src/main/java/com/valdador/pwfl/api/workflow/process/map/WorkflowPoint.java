/*
 * Holds a start or stop point as its own id and the id of the activity it connects to. The
 * constructor goes through both setters, which reject null and store interned strings.
 */
package com.valdador.pwfl.api.workflow.process.map;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class WorkflowPoint {

    private String id;
    private String connectingActivityId;

    public WorkflowPoint(String id, String connectingActivityId) {
        setId(id);
        setConnectingActivityId(connectingActivityId);
    }

    public void setId(@NonNull String id) {
        this.id = id.intern();
    }

    public void setConnectingActivityId(@NonNull String connectingActivityId) {
        this.connectingActivityId = connectingActivityId.intern();
    }

}
