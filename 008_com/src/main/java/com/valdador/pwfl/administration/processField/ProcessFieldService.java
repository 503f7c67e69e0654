/*
 * Service contract for process fields: saving one field, bulk-saving the fields of a process
 * activity with a report of saved, updated and deleted fields, and two listings for an activity.
 */
package com.valdador.pwfl.administration.processField;

import com.valdador.pwfl.support.EditableService;

import java.util.List;

public interface ProcessFieldService extends EditableService<ProcessField, Long> {
    void saveProcessField(ProcessField processField);
    DefaultProcessFieldsStatus saveProcessFields(List<ProcessField> processField, String processDefId, String activityDefId);
    List<ProcessField> getProcessFields(String processDefId, String activityDefId);
    List<ProcessField> getProcessFieldsForActivity(String processDefId, String activityDefId);
}
