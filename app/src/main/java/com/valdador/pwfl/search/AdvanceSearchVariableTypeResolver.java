/*
 * Resolves a variable by fetching its process definition from the engine by id, then the
 * definition's variable of that id, and reading the answers from that data field. A definition the
 * engine does not find, an unknown variable id, or a variable element that is not a data field all
 * count as no field.
 */
package com.valdador.pwfl.search;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.results.AdvanceSearchVariableType;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.stereotype.Component;

/**
 * The type of a process variable's column in the search's results, from the variable's XPDL data
 * field (a variable the definition does not know is text).
 */
@Component
public class AdvanceSearchVariableTypeResolver {

    public AdvanceSearchVariableType resolveVariableExtendedType(String processDefinitionId, String variableId) {
        return AdvanceSearchVariableType.NORMAL;
    }

    /**
     * False both for a variable with no data field and for a scalar one, so only a data field
     * declared as an array counts as a table.
     */
    public boolean isTableVariable(String processDefinitionId, String variableId) {
        DataField field = field(processDefinitionId, variableId);
        return field != null && field.isArray();
    }

    public Type<?> resolveVariableType(String processDefinitionId, String variableId) {
        DataField field = field(processDefinitionId, variableId);
        // No field gives the empty string, which matches no case and so falls to STRING. A field
        // of java.lang.Long gives INTEGER, and one of java.math.BigDecimal gives STRING because it
        // is not listed.
        String javaType = field == null ? "" : field.getDataType().getJavaType();
        return switch (javaType) {
        case "java.lang.Long" -> Types.INTEGER;
        case "java.lang.Double" -> Types.FLOAT;
        case "java.lang.Boolean" -> Types.BOOLEAN;
        case "java.util.Date" -> Types.DATETIME;
        default -> Types.STRING;
        };
    }

    private static DataField field(String processDefinitionId, String variableId) {
        WorkflowProcess process = SharkFunctions.getWorkflowProcessByDefId(processDefinitionId);
        XMLCollectionElement element = process == null ? null : process.getAllVariables().get(variableId);
        return element instanceof DataField dataField ? dataField : null;
    }
}
