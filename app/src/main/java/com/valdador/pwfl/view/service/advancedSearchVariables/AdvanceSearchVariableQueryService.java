package com.valdador.pwfl.view.service.advancedSearchVariables;

import com.talrarex.database.AdvanceSearchVariableDto;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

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
    private final AdvanceSearchVariableService advanceSearchVariableService;
    private final AdvanceSearchVariableMapper advanceSearchVariableMapper;

    /** The view's variable of the id; a ServiceException when the view has none. */
    public AdvanceSearchVariableDto findAdvanceSearchVariableForView(Long viewId, String variableId) {
        return advanceSearchVariableService.getAdvanceSearchVariablesForView(viewId).stream()
                .filter(variable -> Objects.equals(variable.getName(), variableId)).findFirst()
                .map(variable -> advanceSearchVariableMapper.fromEntity(variable,
                        advanceSearchVariableService.getProcessDefinitionIdForView(viewId)))
                .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Zmienna_wyszukiwania_o_id_nie_istnieje", variableId)));
    }
}
