/*
 * Prepares the page for adding an action to a document class. It loads the process types and, when
 * at least one exists, builds an IdxVarConnection from the docclassId parameter and the first
 * type's id. That connection's indices and variables are copied into lists. Each index name is
 * then replaced by its translated name before the lists and process types go to the view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.IndexTable;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.IdxVarConnection;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingNewActionAction extends Action {
	public static Logger log = Logger.getLogger(AddingNewActionAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************AddingNewActionAction********************");
		HttpSession session = request.getSession(false);

		if ((session == null) || (session.getAttribute("username") == null)) {
			return mapping.findForward("disconnect");
		} else {		
			String docclassId = request.getParameter("docclassId");
			
			List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
			// The lists start empty so that they are never null, even when no process type is
			// found.
			ArrayList<IndexTable> alIndecies = new ArrayList<IndexTable>();
			ArrayList<ActivityVariable> alVariables = new ArrayList<ActivityVariable>();
			// With null or empty process types both lists stay empty, while procTypes is passed to
			// the view as returned, possibly null.
			if (alProcTypes != null) {
				if (alProcTypes.size() > 0) {
					// Only the first process type in the returned order drives which indices and
					// variables are shown.
					String actionProcess = alProcTypes.get(0).getSProcTypeId();
					IdxVarConnection idxVarConn = new IdxVarConnection(docclassId, actionProcess);
					
					alIndecies.addAll(idxVarConn.getAlIndecies());
					
					alVariables.addAll(idxVarConn.getAlVariables());
				}
			}
			
			DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
			// The translated name overwrites the index objects' names in memory for display only.
			for(IndexTable index : alIndecies){
				index.setIndexName(documentClassService.getDocumentClassIndexTranslation(
						index.getId(), 
						TranslatedFieldType.NAME));
			}
			
			request.setAttribute("docclassId", docclassId);
			request.setAttribute("procTypes", alProcTypes);
			request.setAttribute("alIndecies", alIndecies);
			request.setAttribute("alVariables", alVariables);
			return mapping.findForward("showAddingNewAction");
		}
	}
}
