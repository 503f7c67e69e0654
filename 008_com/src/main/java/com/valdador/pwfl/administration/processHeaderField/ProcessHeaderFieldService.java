/*
 * Service contract for header fields: listing the available field types, saving one field or the
 * whole set for a process definition with a saved, updated and deleted report, and listing a
 * definition's fields.
 */
package com.valdador.pwfl.administration.processHeaderField;

import com.valdador.pwfl.support.EditableService;

import java.util.List;

public interface ProcessHeaderFieldService extends EditableService<ProcessHeaderField, Long> {
    List<ProcessHeaderFieldType> getProcessHeaderFieldTypes();
    void saveProcessHeaderField(ProcessHeaderField processHeaderField);
    DefaultProcessHeaderFieldsStatus saveProcessHeaderFields(List<ProcessHeaderField> processHeaderField, String processDefId);
    List<ProcessHeaderField> getProcessHeaderFields(String processDefId);
}
