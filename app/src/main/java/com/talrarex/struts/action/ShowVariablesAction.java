package com.talrarex.struts.action;

import com.talrarex.util.ActivityVariable;
import com.talrarex.util.ProcessVariableHelper;

import java.util.ArrayList;

import org.apache.struts.action.Action;

/**
 * The variables of a process definition, for the screens that offer them.
 */
public class ShowVariablesAction extends Action {

	public ArrayList<ActivityVariable> GetVarablesForProcess(String processDefId) {
		return new ProcessVariableHelper().getVariablesForProcess(processDefId);
	}
}
