/*
 * Deletes a document-class index only when nothing still refers to it, then reloads the index list
 * for the class. Three checks run in order: action parameter mappings, link connections and
 * archive access protections. Each failing check clears the delete flag and sets an error message.
 * The protection check runs even after an earlier failure, so its message replaces the earlier
 * one. The index list is always rebuilt and the same forward returned, whether or not the index
 * was deleted.
 */
package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.LinkConnectionTable;
import com.talrarex.database.LinkTable;
import com.talrarex.i18n.I18N;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

public class DeleteIndexAction extends Action{
	
	public static Logger log = Logger.getLogger(DeleteIndexAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request, HttpServletResponse response) 
	{
			
			log.debug("******************************DeleteIndexAction********************");
			
			
			HttpSession session = request.getSession(false);
	  		// Without a logged-in user the welcome page is shown, and nothing is read or deleted.
	  		if (session == null || session.getAttribute("username") == null)
	  		{
	  		    return mapping.findForward("welcome");
	  		}
	  		
	  		String docClassId = request.getParameter("docclassId");
	  		String indexId = request.getParameter("indexId");
	  		
	  		DBManagement dbm = new DBManagement();
	  		
	  		boolean delete = true;
	  		
	  		//sprawdzenie czy indeks nie jest wykorzystywany przez akcje
	  		ArrayList<ActionTable> actions = DBManagement.GetAllActions(docClassId);
	  		actionsLoop:
	  		for ( ActionTable action : actions ){
				// actionValue2 holds pairs such as "12=foo&13=bar". An index counts as used when
				// it is the key of a pair, so indexId "13" blocks deletion here, while "foo"
				// appearing as a value would not.
				String actionValues = action.getActionValue2();
				// akcja runScript nie zawiera w actionValue2 mapowania indeksow
				if ( actionValues != null && !action.getActionType().equals("runScript")){
					String[] pairedValue = actionValues.split("&");
					for ( String value : pairedValue ){
						String [] values = value.split("=");
						// Pieces without exactly one "=", such as "x" or "a=b=c", are skipped.
						if (values.length == 2 ){
							if ( values[0].equals( indexId ) ){
								delete = false;
								log.debug(String.format("Indeks id:%s występuje w akcji o nazwie: %s. Nie można go usunąć.", indexId, action.getActionName()));
								I18N i18n = new I18N(LocaleContextHolder.getLocale());
								request.setAttribute("message", i18n.getString("Nie_mozesz_usunac_tego_indeksu_gdyz_jest_on_wykorzystywany_w_akcji_{0}", new Object[]{action.getActionName()}));
								request.setAttribute("messageType", "error");
								// The first matching action is enough. The labelled break leaves
								// both loops, so the message names that action.
								break actionsLoop;
							}
						}
					}
				}
	  		}

	  		if ( delete ) {
				// Checked only when no action blocked deletion. The first connection's link name
				// goes into the message, even when several connections exist.
				List<LinkConnectionTable> connections = dbm.getLinkConnectionByDocumentClassIndex(indexId);

				if (connections != null && !connections.isEmpty()) {
					LinkConnectionTable connection = connections.get(0);
					LinkTable linkTable = LinkDAO.getLink(connection.getLinkId().toString());

					delete = false;
					request.setAttribute("message",	MessageHelper.getMessage("archive.docclass.index.usedinlinkconnection", new Object[]{linkTable.getLinkName()}));
					request.setAttribute("messageType", "error");
				}
			}

			// START:: Sprawdz, czy indeks nie jest użyty w ograniczeniach dostępu do archiwum
			DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
			// docClassId must parse as a long here; Long.valueOf throws NumberFormatException
			// otherwise.
			List<DocumentProtection> protections = dps.getDocumentProtection(Long.valueOf(docClassId));

			List<String> resourcesUsingIndex = getResourcesUsingIndex(protections, indexId);
			if (resourcesUsingIndex.size() > 0) {
				delete = false;
				request.setAttribute("message",
						MessageHelper
								.getMessage("documentclass.index.delete.protectionsUsageText",
										new Object[]{StringUtils.collectionToCommaDelimitedString(resourcesUsingIndex)}));
				request.setAttribute("messageType", "error");
			}
			//  KONIEC

			if ( delete ) {
	  		  dbm.deleteIndex(indexId);
				request.setAttribute("auditSuccess", true);
				request.setAttribute("message", MessageHelper.getMessage("Indeks_zostal_usuniety"));
		  		 request.setAttribute("messageType", "success");
	  		}
	  		
	  		IndeciesAction indeciesAction = new IndeciesAction();
	  		ArrayList alIndecies = indeciesAction.GetIndecies(request, docClassId);
	  		
	  		request.setAttribute("alIndecies",alIndecies);
	  		
	  		return mapping.findForward("showNewIndecies");
	  		
	  		
	}

	/**
	 * Returns the user ids of protections whose condition refers to indexId. A condition matches
	 * when it is exactly the index's column name or when DocClassProtectionHelper parses that
	 * index out of it. Protections with a null or empty condition never match. A user id appears
	 * once per matching protection, so duplicates are possible, and the message joins them with
	 * commas.
	 */
	private List<String> getResourcesUsingIndex(List<DocumentProtection> protections, String indexId) {
		return protections.stream()
				.filter(
						protection -> {
							if (StringUtils.isEmpty(protection.getCondition())) {
								return false;
							} else if (protection.getCondition()
									.equals(AddDocClassProtectionAction.DocClassProtectionHelper.getIndexColumnName(indexId))) {
								return true;
							} else if (indexId.equals(AddDocClassProtectionAction.DocClassProtectionHelper.getIndexFromCondition(protection.getCondition()))) {
								return true;
							}

							return false;
						}
				)
				.map(DocumentProtection::getUserId)
				.collect(Collectors.toList());
	}
}
