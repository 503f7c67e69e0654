/*
 * Read-only view of a stored process instance. It exposes identity, the raw and resolved name and
 * description, state, definition, activities, index values and timestamps.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.activity.ActivityEntity;

import java.util.Date;
import java.util.Set;

/**
 * Interfejs, który wymagany jest podczas pobierania procesów z bazy.
 */
public interface Process {

    /**
     * Join name for the activities collection, for use in the String joins parameters of lookups.
     */
    public static final String JOIN_ACTIVITIES = "activities";

    /**
     * Join name for the process definition, used the same way.
     */
    public static final String JOIN_PROCESS_DEFINITION = "processDefinition";

    String getProcessId();

    String getName();

    String getRawName();

    String getDescription();

    String getRawDescription();

    ProcessState getState();

    ProcessDefinition getProcessDefinition();

    Set<ActivityEntity> getActivities();

    boolean isIndexLoaded();

    IndexInfo getIndex(String name);

    Object getIndexValue(String name);

    Date getCreatedTime();

    Date getStartedTime();

    Date getLastStateTime();

    Date getLimitTime();

    Long getObjectId();

    Long getObjectVersion();

    String getResourceRequesterId();

    String getActivityRequesterId();

    String getActivityRequesterProcessId();
}
