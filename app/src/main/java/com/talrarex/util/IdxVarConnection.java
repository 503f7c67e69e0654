package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;

import java.util.ArrayList;

import lombok.Getter;

/**
 * The indexes of a document class and the variables of a process definition, which an action of
 * the class connects to each other.
 */
@Getter
public class IdxVarConnection {

	private final ArrayList<IndexTable> alIndecies;
	private final ArrayList<ActivityVariable> alVariables;

	public IdxVarConnection(String docclassId, String processDefId) {
		alIndecies = DBManagement.GetAllIndecies(docclassId);
		alVariables = new ProcessVariableHelper().getVariablesForProcess(processDefId);
	}
}
