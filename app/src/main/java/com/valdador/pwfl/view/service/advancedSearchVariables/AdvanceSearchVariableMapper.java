/*
 * Turns a stored search variable into a DTO that pairs its id with the display name given by its
 * process definition.
 */
package com.valdador.pwfl.view.service.advancedSearchVariables;

import com.talrarex.database.AdvanceSearchVariableDto;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.util.exception.ServiceException;

import org.springframework.stereotype.Component;

/** A view's stored variable under the name its process definition gives it (its id where none does). */
@Component
public class AdvanceSearchVariableMapper {

    public AdvanceSearchVariableDto fromEntity(AdvanceSearchVariableTable variable, String processDefinitionId) {
        Object name = null;
        if (processDefinitionId != null) {
            try {
                // A null definition skips this lookup; any failure while reading the id-to-name
                // map is rethrown as ServiceException.
                name = ProcessData.getProcessVariableIdNameMap(processDefinitionId).get(variable.getName());
            } catch (Exception e) {
                throw new ServiceException(e);
            }
        }
        // A missing entry falls back to the id: a variable "amount" absent from the map gives
        // ("amount", "amount").
        return new AdvanceSearchVariableDto(variable.getName(), name == null ? variable.getName() : name.toString());
    }
}
