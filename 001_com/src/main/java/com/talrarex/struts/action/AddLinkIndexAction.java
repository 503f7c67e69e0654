/*
 * Adds an index to a link and lists the link's indices. The same action also serves plain display:
 * a form without an index name skips creation and only lists. execute and
 * getActionForwardUnsuccessful both load the indices and replace each name and description with
 * its translation. Both also attach the link to every index, so the view receives alIndecies in
 * the same shape after a success and after an error.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.IndexForm;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddLinkIndexAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		IndexForm indexForm = (IndexForm) form;
		// linkId is read from the request and later parsed with Long.valueOf. A missing or
		// non-numeric value throws NumberFormatException.
		String linkId = request.getParameter("linkId");
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		} else {
			LinkService linkService = SpringContext.getBean(LinkService.class);
			// The link is loaded before the create check because the listing below also attaches
			// it to every index.
			Link link = linkService.getLink(Long.valueOf(linkId));
			// Any non-null index name, even an empty one, marks the request as a create.
			if (indexForm.getIndexName() != null){			
				if (link == null) {
						return getActionForwardUnsuccessful(mapping, request, linkId, MessageHelper.getMessage("Wystapil_blad_podczas_dodawania_indeksu"));
				}
				LinkIndex linkIndex = new LinkIndex();
				linkIndex.setLink(link);
				linkIndex.setName(indexForm.getIndexName());
				linkIndex.setDescription(indexForm.getIndexDescription());
				linkIndex.setType(indexForm.getIndexType());
				linkIndex.setValues(indexForm.getIndexValue());
				// Any exception from addLinkIndex becomes an error view that shows the exception's
				// message and sets auditSuccess to false.
				try{
					linkService.addLinkIndex(linkIndex);
				}catch(Exception e){
					return getActionForwardUnsuccessful(mapping, request, linkId, e.getMessage());
				}
				request.setAttribute("auditSuccess", true);
			}
			List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(linkId));
			// The translated name and description overwrite the loaded entities' fields in memory
			// for display.
			for(LinkIndex linkIndex : linkIndices){
				linkIndex.setName(linkService.getLinkIndexTranslation(
					linkIndex.getId(), 
					TranslatedFieldType.NAME));
				linkIndex.setDescription(linkService.getLinkIndexTranslation(
					linkIndex.getId(), 
					TranslatedFieldType.DESCRIPTION));
				linkIndex.setLink(link);
			}
			request.setAttribute("alIndecies", linkIndices);
			// This point is reached on the create path only when addLinkIndex did not throw, so
			// the success message is safe to set.
			if (indexForm.getIndexName() != null){
				request.setAttribute("message", MessageHelper.getMessage("Indeks_zostal_dodany"));
				request.setAttribute("messageType", "success");
			}
			return mapping.findForward("showNewLinkIndecies");

		}
	}

	/**
	 * Rebuilds the same translated index list as execute, with the service obtained from
	 * ServiceFactory, then sets the error type, the given message and auditSuccess false. When
	 * called because the link was not found, link is null and every index gets a null link.
	 */
	private ActionForward getActionForwardUnsuccessful(ActionMapping mapping, HttpServletRequest request, String linkId, String errorMessage) {
		LinkService linkService = ServiceFactory.getLinkService();
		Link link = linkService.getLink(Long.valueOf(linkId));
		List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(linkId));
		for(LinkIndex linkIndex : linkIndices){
			linkIndex.setName(linkService.getLinkIndexTranslation(
				linkIndex.getId(), 
				TranslatedFieldType.NAME));
			linkIndex.setDescription(linkService.getLinkIndexTranslation(
				linkIndex.getId(), 
				TranslatedFieldType.DESCRIPTION));
			linkIndex.setLink(link);
		}
		request.setAttribute("alIndecies", linkIndices);
		request.setAttribute("messageType", "error");
		request.setAttribute("message", errorMessage);
		request.setAttribute("auditSuccess", false);

		return mapping.findForward("showNewLinkIndecies");
	}
	
		

}
