/*
 * Prepares the page for adding a new connection to a link. After checking for a logged-in session,
 * it loads every document class and every index of the requested link and replaces their stored
 * name and description with translated text. It then puts both lists and the link id into the
 * request for the showAddingNewLinkConnection view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingNewLinkConnectionAction extends Action 
{
	public static Logger log = Logger.getLogger(AddingNewLinkConnectionAction.class);
 
	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		log.info("******************************AddingNewLinkConnectionAction********************");
		
		// getSession(false) never creates a session, so a visitor without one, or with a session
		// that lacks a username, is sent to welcome before any data is read.
		HttpSession session = request.getSession(false);
		
		if(session==null || session.getAttribute("username")==null)
		{
			return mapping.findForward("welcome");
		}
		// linkId comes straight from the query string and must be present and numeric, or
		// Long.valueOf below throws NumberFormatException.
		String linkId = request.getParameter("linkId");
		LinkService linkService = ServiceFactory.getLinkService();
	
		DBManagement dbm = new DBManagement();
		List<DocClassTable> alDocClasses = dbm.GetAllDocClasses();
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		// GetAllDocClasses may return null; the translation loop is then skipped and a null list
		// reaches the request.
		if (alDocClasses != null) {
			for (DocClassTable docTable : alDocClasses) {
				docTable.setDocClassName(documentClassService.getDocumentClassTranslation(docTable.getId(), TranslatedFieldType.NAME));
				docTable.setDocClassDescription(documentClassService.getDocumentClassTranslation(docTable.getId(), TranslatedFieldType.DESCRIPTION));
			}
		}
		Link link = linkService.getLink(Long.valueOf(linkId));
		List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(linkId));
		// Each index gets its translated name and description and a reference to the link loaded
		// above, so every entry carries its parent link.
		for (LinkIndex linkIndex : linkIndices) {
			linkIndex.setName(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME));
			linkIndex.setDescription(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.DESCRIPTION));
			linkIndex.setLink(link);
		}
		request.setAttribute("alDocClasses", alDocClasses);
		// The key alIndecies is the same one the link-index actions use for their index lists.
		request.setAttribute("alIndecies", linkIndices);
		request.setAttribute("linkId", linkId);
		
		return mapping.findForward("showAddingNewLinkConnection");
		
	}
}
