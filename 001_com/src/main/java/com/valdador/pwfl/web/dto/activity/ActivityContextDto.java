/*
 * Holds a process id, an activity id, a map of context values and a save flag in a mutable bean
 * read and written only through its accessors.
 */
package com.valdador.pwfl.web.dto.activity;

import java.util.Map;

public class ActivityContextDto {

    private String processId;
    private String activityId;
    private Map<String, Object> contextMap;
    /**
     * Stays false until setSaveProcessContext is called, because the constructor assigns nothing.
     */
    private boolean saveProcessContext;

    public ActivityContextDto() {
    }

    public String getProcessId() {
        return this.processId;
    }

    public String getActivityId() {
        return this.activityId;
    }

    public Map<String, Object> getContextMap() {
        return this.contextMap;
    }

    public boolean isSaveProcessContext() {
        return this.saveProcessContext;
    }

    public void setProcessId(final String processId) {
        this.processId = processId;
    }

    public void setActivityId(final String activityId) {
        this.activityId = activityId;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through getContextMap.
     */
    public void setContextMap(final Map<String, Object> contextMap) {
        this.contextMap = contextMap;
    }

    public void setSaveProcessContext(final boolean saveProcessContext) {
        this.saveProcessContext = saveProcessContext;
    }
}
