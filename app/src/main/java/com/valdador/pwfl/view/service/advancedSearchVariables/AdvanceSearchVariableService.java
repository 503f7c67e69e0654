package com.valdador.pwfl.view.service.advancedSearchVariables;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The stored variables of a search view (pm_advancesearchvariables): its process definition is the
 * value of its variable "procDefId"; its variables are those that are not the search's own fields.
 */
@Service
public class AdvanceSearchVariableService {

    /** The view's process definition, null when it names none. */
    public String getProcessDefinitionIdForView(Long viewId) {
        return stored(viewId).stream().filter(variable -> "procDefId".equalsIgnoreCase(variable.getName()))
                .map(AdvanceSearchVariableTable::getValue).filter(StringUtils::isNotBlank).findFirst().orElse(null);
    }

    public List<AdvanceSearchVariableTable> getAdvanceSearchVariablesForView(Long viewId) {
        return stored(viewId).stream().filter(variable -> !variable.isExtra()).toList();
    }

    private static List<AdvanceSearchVariableTable> stored(Long viewId) {
        return new DBManagement().GetAllAdvanceSearchVariableInView(String.valueOf(viewId));
    }
}
