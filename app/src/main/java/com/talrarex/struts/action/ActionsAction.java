package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * The actions of a document class, as its screens list them.
 */
public class ActionsAction extends Action {

	public ArrayList<ActionTable> GetActions(HttpServletRequest request, String docclassId) {
		return DBManagement.GetAllActions(docclassId);
	}
}
