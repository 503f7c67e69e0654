package com.valdador.pwfl.view.service.advancedSearchVariables;

import com.talrarex.database.AdvanceSearchVariableDto;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The variables of a search view (pm_advancesearchvariables): a process variable is named as its
 * view's process definition (the variable "procDefId") names it, any other by its id.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class AdvanceSearchVariableQueryService {

    private final MessageHelperBean messageHelper;

    /** The view's variable of the id; a ServiceException when the view has none. */
    public AdvanceSearchVariableDto findAdvanceSearchVariableForView(Long viewId, String variableId) {
        List<AdvanceSearchVariableTable> variables = new DBManagement().GetAllAdvanceSearchVariableInView(String.valueOf(viewId));
        if (variables.stream().noneMatch(variable -> !variable.isExtra() && Objects.equals(variable.getName(), variableId))) {
            throw new ServiceException(messageHelper.getMessage("Zmienna_wyszukiwania_o_id_nie_istnieje", variableId));
        }
        String processDefinitionId = variables.stream().filter(variable -> "procDefId".equalsIgnoreCase(variable.getName()))
                .map(AdvanceSearchVariableTable::getValue).filter(StringUtils::isNotBlank).findFirst().orElse(null);
        Object name = null;
        if (processDefinitionId != null) {
            try {
                name = ProcessData.getProcessVariableIdNameMap(processDefinitionId).get(variableId);
            } catch (Exception e) {
                throw new ServiceException(e);
            }
        }
        return new AdvanceSearchVariableDto(name == null ? variableId : name.toString());
    }
}
