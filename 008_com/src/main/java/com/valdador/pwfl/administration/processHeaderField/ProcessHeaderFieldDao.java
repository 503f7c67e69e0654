/*
 * Data access for header fields, looking up one field by process definition and type, or all
 * fields of a definition.
 */
package com.valdador.pwfl.administration.processHeaderField;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;
import java.util.Optional;

public interface ProcessHeaderFieldDao  extends EditableDao<ProcessHeaderField, Long> {
    Optional<ProcessHeaderField> getProcessHeaderField(String processDefId, ProcessHeaderFieldType type);
    List<ProcessHeaderField> getProcessHeaderFields(String processDefId);
}
