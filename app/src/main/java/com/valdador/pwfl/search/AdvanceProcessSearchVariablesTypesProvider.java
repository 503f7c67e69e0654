package com.valdador.pwfl.search;

import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.form.util.ExtAttrUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.stereotype.Component;

/**
 * The types of a search's variables: each variable's extended type (its data field's EXTYPE
 * attribute, such as USERNAME) in the process definition the search names (its variable "procDefId").
 */
@Component
public class AdvanceProcessSearchVariablesTypesProvider {

    public VariablesTypes getTypesForAdvanceSearchVariables(List<AdvanceVariableForm> variables) {
        VariablesTypes types = new VariablesTypes();
        WorkflowProcess process = variables.stream().filter(variable -> "procDefId".equals(variable.getName())).findFirst()
                .map(variable -> SharkFunctions.getWorkflowProcessByDefId(variable.getValue())).orElse(null);
        if (process == null) {
            return types;
        }
        for (AdvanceVariableForm variable : variables) {
            XMLCollectionElement element = process.getAllVariables().get(variable.getName());
            String extendedType = element instanceof DataField field ? ExtAttrUtils.getExtAttrValue(field.getExtendedAttributes(), "EXTYPE") : null;
            if (extendedType != null) {
                types.extendedTypeVariables.put(variable.getName(), extendedType);
            }
        }
        return types;
    }

    /** The variables' extended types by their names. */
    @Getter
    public static class VariablesTypes {

        private final Map<String, String> extendedTypeVariables = new HashMap<>();
    }
}
