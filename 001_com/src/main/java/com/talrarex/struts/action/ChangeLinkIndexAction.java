/*
 * Edits one index of a link and reports the outcome. Old and new name, description, type and
 * values are recorded for audit. The loaded index is then overwritten from the form and passed to
 * updateLinkIndex. On success, the link's indices are reloaded with translated names and
 * descriptions for the showNewLinkIndecies view. A missing index, or an exception from the update,
 * goes through getActionForwardUnsuccessful, which reloads the same list, sets an error message
 * and a failure audit, and forwards to the same view.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.IndexForm;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @todo slownik polskich komunikatow do constants
 */
public class ChangeLinkIndexAction extends Action 
{
	/**
	 * Shared between execute and getActionForwardUnsuccessful. Struts 1 uses one Action instance
	 * for many requests, so execute is synchronized and reassigns this map at its start, and each
	 * call sees only its own entries.
	 */
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	
	@SuppressWarnings({ "unchecked" 
	})
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		params = new LinkedHashMap<String, Object>();
		
		IndexForm indexForm = (IndexForm) form;
		
		String indexId = indexForm.getIndexId();
		
		AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_EDIT_LINK_INDEX);
		
		// linkId is recorded first, so even a failure audit for a missing index names the link.
		params.put("linkId", indexForm.getLinkId());
		
		LinkService linkService = SpringContext.getBean(LinkService.class);
		// Both linkId and indexId must be numeric strings, or Long.valueOf throws
		// NumberFormatException before any audit is built.
		Link link = linkService.getLink(Long.valueOf(indexForm.getLinkId()));
		LinkIndex index = linkService.getLinkIndex(Long.valueOf(indexId));
		
	   if (index != null){// wlasciwa sciezka
		   // Name, description and values are recorded as "old > new" and type as "old;new";
		   // renaming index "Date" to "Issue date" records "Date > Issue date". A null old
		   // description is written as empty text.
		   params.put("indexName", index.getName() + " > " + indexForm.getIndexName());
		   String oldLinkIndexDescription = index.getDescription() != null ? index.getDescription() : "";
		   params.put("indexDescription", oldLinkIndexDescription + " > " + indexForm.getIndexDescription());
		   params.put("indexType", index.getType() + ";" + indexForm.getIndexType());
		   params.put("indexValue", index.getValues() + " > " + indexForm.getIndexValue());
		   
		   index.setName(indexForm.getIndexName());
		   index.setDescription(indexForm.getIndexDescription());
		   index.setType(indexForm.getIndexType());
		   index.setValues(indexForm.getIndexValue());
		   // The updated index is tied to the link loaded from the form's linkId before it is
		   // saved.
		   index.setLink(link);
		   
		   try
		   {
			   // Any exception from the update becomes an error page whose message is the
			   // exception's own message, with the parameters gathered above in the failure audit.
			   linkService.updateLinkIndex(index);
		   }
		   catch(Exception e)
		   {
			   return getActionForwardUnsuccessful(mapping, request, indexForm.getLinkId(), auditBuilder, e.getMessage());
		   }
		   
		   // The list is reloaded after the update so the view shows the saved values, with each
		   // stored name and description replaced by its translation.
		   List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(indexForm.getLinkId()));
		   for (LinkIndex linkIndex : linkIndices) {
				linkIndex.setName(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME));
				linkIndex.setDescription(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.DESCRIPTION));
				linkIndex.setLink(link);
		   }
		   
		   request.setAttribute("alIndecies", linkIndices);
		   
		   request.setAttribute("message", MessageHelper.getMessage("Indeks_zostal_zmieniony"));
		   request.setAttribute("messageType", "success");
		   request.setAttribute("audit", auditBuilder.params(params).buildSuccess());
		   
		   return mapping.findForward("showNewLinkIndecies");
	   }	else {
		   return getActionForwardUnsuccessful(mapping, request, indexForm.getLinkId(), auditBuilder, 
					MessageHelper.getMessage("Wystapil_blad_podczas_edytowania_indeksu"));
	   }
	}
	
	/**
	 * Ustawia liste indeksow zestawu, komunikat bledu i audyt niepowodzenia,
	 * po czym wraca do listy indeksow.
	 */
	private ActionForward getActionForwardUnsuccessful(ActionMapping mapping, HttpServletRequest request, String linkId, AuditBuilder builder, String message) {
		LinkService linkService = ServiceFactory.getLinkService();
		Link link = linkService.getLink(Long.valueOf(linkId));
		List<LinkIndex> linkIndices = linkService.getLinkIndicesForLink(Long.valueOf(linkId));
		for (LinkIndex linkIndex : linkIndices) {
			linkIndex.setName(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME));
			linkIndex.setDescription(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.DESCRIPTION));
			linkIndex.setLink(link);
		}
		request.setAttribute("alIndecies", linkIndices);
		request.setAttribute("message", message);
		request.setAttribute("messageType", "error");
		request.setAttribute("audit", builder.params(params).buildFailure());
		
		return mapping.findForward("showNewLinkIndecies");
	}	
}
