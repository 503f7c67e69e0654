package com.talrarex.util;

import java.util.ArrayList;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The variables of process definitions.
 */
public class ProcessVariableHelper {

	/**
	 * The variables a process definition sees (the package's and its own data fields), with the
	 * Java type of their values.
	 */
	public ArrayList<ActivityVariable> getVariablesForProcess(String processDefId) {
		ArrayList<ActivityVariable> variables = new ArrayList<>();
		WorkflowProcess process = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		if (process == null) {
			return variables;
		}
		for (XMLCollectionElement element : process.getAllVariables().values()) {
			if (element instanceof DataField) {
				String type = ((DataField) element).getDataType().getJavaType();
				variables.add(new ActivityVariable(element.getId(), element.getName(), type, true));
			}
		}
		return variables;
	}
}
