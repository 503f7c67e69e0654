/*
 * Data access for process fields, looking up one field by process, activity and variable ids, or
 * all fields of an activity.
 */
package com.valdador.pwfl.administration.processField;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;
import java.util.Optional;

public interface ProcessFieldDao  extends EditableDao<ProcessField, Long> {
    Optional<ProcessField> getProcessField(String processDefId, String activityDefId, String variableId);
    List<ProcessField> getProcessFields(String processDefId, String activityDefId);
}
