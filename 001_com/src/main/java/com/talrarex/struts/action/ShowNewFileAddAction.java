/*
 * Decides whether a new file may be added from disk to a document class within a workflow
 * activity. It reads the comma-separated DocIds variable from the process context of the user's
 * assignment and looks up each file. If any of those files already has a document in the requested
 * class, adding is refused with a message naming the class. Otherwise a token is saved and the add
 * window is shown. The activity, process and class ids are passed on as request attributes in both
 * cases.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.i18n.I18N;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.util.SharkUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;

public class ShowNewFileAddAction extends Action {
	public static Logger log = Logger.getLogger(ShowNewFileAddAction.class);
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		I18N oMessage = new I18N(request);
		log.info("**********ShowNewFileAddAction*****************");
		String activityId = request.getParameter("activityId");
		String processId = request.getParameter("processId");
		String docclassId = request.getParameter("docclassId");
		boolean bExist = false;
		HttpSession session = request.getSession(false);
		// A request with no session or no username goes to the disconnect forward before any
		// workflow lookup.
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		String sUserName = (String) session.getAttribute("username");

		DocClassTable docClass = null;
		try {
			WfAssignment currentAssignment = SharkUtils
					.getExecutionAdministration().getAssignment(processId,
							activityId, sUserName);
			WfActivity currentActivity = currentAssignment.activity();
			Map processContext = currentActivity.process_context();
			String sName = "DocIds";
			log.info("Odczytuje wartosc dla zmiennej: " + sName);
			// Map.get returns null when DocIds is absent, so toString throws, and the catch below
			// treats that as no attached files, which leaves adding allowed.
			Object objDoc = processContext.get(sName);
			String[] sDocIds = null;
			String varDocValue = objDoc.toString();
			log.info("Odczytana wartosc:" + varDocValue);
			sDocIds = varDocValue.split(",");
			DBManagement dbManagement = new DBManagement();
			docClass = dbManagement.getDocClass(docclassId);
			log.info("Odczytuje id podłaczonych plików");
			// An empty DocIds value splits into one empty element, and the second condition stops
			// the loop before parsing it. The loop ends at the first file already filed in this
			// class.
			for (int k = 0; k < sDocIds.length
					&& varDocValue.compareTo("") != 0; k++) {
				FilesManager fileManager = new FilesManager();
				log.info("Pobieram info o pliku o ID:" + sDocIds[k]);
				Files file = fileManager.GetFile((new Long(sDocIds[k])));
				if (file != null) {
					DocumentData document = DBManagement
							.GetDocumentByFileId(docclassId, file.getId()
									.toString());
					if (document != null) {
						bExist = true;
						break;
					}
				}

			}
		} catch (Exception ex) {
			// Any exception in the lookup is logged and leaves bExist false, so the add window is
			// still shown.
			log.info("Brak zmiennej DocIds w liscie zmiennych",ex);
		}
		request.setAttribute("activityId", activityId);
		request.setAttribute("processId", processId);
		request.setAttribute("docclassId", docclassId);
		log.info("**********End of ShowNewFileAddAction*****************");
		if (!bExist) {
			saveToken(request);
			return (mapping.findForward("showWinAddingDocumentFromDisk"));
		} else {
			// docClass is set here, because bExist only becomes true after getDocClass has run.
			request.setAttribute(
					"message",
					oMessage.getString("Nie_mozna_dodac_dwoch_dokumentow_do_tej_samej_klasy_dokumentow")
					+ ":" + docClass.getDocClassName());
			return mapping.findForward("canNotAddDocumentFromDisk");
		}
	}
}
