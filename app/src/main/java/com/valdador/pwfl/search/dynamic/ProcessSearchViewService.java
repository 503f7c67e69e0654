package com.valdador.pwfl.search.dynamic;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;
import com.valdador.pwfl.web.search.model.VariableSearchModelDto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.stereotype.Service;

/**
 * The search view of a process type: no stored view is kept for one, so it is built from the
 * process's variables (each shown as a column), of the definition the engine has loaded.
 */
@Service
public class ProcessSearchViewService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The view of the definition and kind; empty when the engine knows no such definition. */
    public Optional<ProcessSearchView> findViewForProcessDefIdAndType(String processDefId, ProcessSearchViewType type) {
        Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(processDefId);
        if (pack == null || pack.getWorkflowProcess(processDefId) == null) {
            return Optional.empty();
        }
        Map<String, Object> variables;
        try {
            variables = new TreeMap<>(ProcessData.getProcessVariableIdNameMap(processDefId, pack));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        SearchFormModelDto form = new SearchFormModelDto();
        form.getProcessDetailsSearchModel().getProcessDefinitionId().setValue(processDefId);
        form.getActivityDetailsSearchModel().setOnlyActivitiesToOpen(type == ProcessSearchViewType.ACTIVITIES_TO_OPEN);
        form.getActivityDetailsSearchModel().setOnlyMyActivities(type == ProcessSearchViewType.MY_ACTIVITIES);
        form.getProcessVariablesSearchModel().setProcessDefinitionId(processDefId);
        variables.forEach((id, name) -> {
            VariableSearchModelDto variable = new VariableSearchModelDto();
            variable.setId(id);
            variable.setName(name == null ? id : name.toString());
            variable.setValue(new ValueSearchModelDto());
            variable.getValue().getExtraValueSearchModel().setShowColumn(true);
            form.getProcessVariablesSearchModel().getVariables().add(variable);
        });
        return Optional.of(new ProcessSearchView(processDefId, type, form));
    }

    /** The view's form as the search form cache keeps it: its JSON, Base64-encoded. */
    public String encodeSearchFormModel(ProcessSearchView view) {
        try {
            return Base64.getEncoder().encodeToString(MAPPER.writeValueAsString(view.searchFormModel()).getBytes(StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }
}
