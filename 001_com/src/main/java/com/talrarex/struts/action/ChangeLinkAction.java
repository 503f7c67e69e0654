/*
 * Saves an edited name and description for a link and records the change for audit. The current
 * link is loaded by the form's id, and the old and new values go into the audit parameters. The
 * new values are set on the link, and changeLink is called only if the name passes
 * isLinkNameUnique. In both cases the user's link list is reloaded through LinksAction, and the
 * request carries a message and a success or failure audit for the showNewLinks view.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.AddLinkForm;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeLinkAction extends Action 
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		AddLinkForm addLinkForm = (AddLinkForm) form;
		AuditBuilder builder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_LINK);
		// LinkedHashMap keeps the audit parameters in insertion order: linkId, linkName,
		// linkDescr.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		
		HttpSession session = request.getSession(false);
		if(session==null || session.getAttribute("username")==null)
		{
			return mapping.findForward("welcome");
		}
		String sUserName = (String)session.getAttribute("username");
		String linkId = addLinkForm.getLinkId();
		params.put("linkId", linkId);

		LinkService linkService = SpringContext.getBean(LinkService.class);
		
		Link link = linkService.getLink(Long.valueOf(linkId));
		// Audit values join the old and new text with a semicolon; renaming "Invoices" to "Bills"
		// records "Invoices;Bills". A null old description is written as empty text, giving
		// ";Bills"-style values.
		params.put("linkName", link.getName() + ";" + addLinkForm.getLinkName() );
		String oldLinkDescription = link.getDescription() != null ? link.getDescription() : "";
		params.put("linkDescr", oldLinkDescription + ";" + addLinkForm.getLinkDescr() );
		builder.params(params);
		// The new values are set on the loaded object before the check, because isLinkNameUnique
		// reads both the name and the id from this same object.
		link.setName(addLinkForm.getLinkName());
		link.setDescription(addLinkForm.getLinkDescr());
		
		// Only a name that passes the check reaches changeLink; otherwise the audit is built as a
		// failure and the service is not called.
		if (isLinkNameUnique(link, request)) {
			linkService.changeLink(link);
			request.setAttribute("audit", builder.buildSuccess());
		} else {
			request.setAttribute("audit", builder.buildFailure());
		}
		
		LinksAction linksAction = new LinksAction();
		List alLinks = linksAction.getLinks(sUserName);
		
		request.setAttribute("alLinks", alLinks);
		
		return mapping.findForward("showNewLinks");
	}

	/**
	 * Returns false with an error message when the name is blank (null, empty or whitespace) or
	 * when getByName finds a link with a different id. A match with the same id is the link itself
	 * and is allowed. On success it sets the success message itself, so the caller never sets one.
	 */
	private boolean isLinkNameUnique(Link link, HttpServletRequest request) {
		LinkService linkService = SpringContext.getBean(LinkService.class);
		if (StringUtils.isBlank(link.getName())) {
			request.setAttribute("message", MessageHelper.getMessage("Prosze_podac_nazwe_dla_zestawu_dokumentow"));
			request.setAttribute("messageType", "error");
			return false;
		}
		
		Optional<Link> existingLink = Optional.ofNullable(linkService.getByName(link.getName()));
		if (existingLink.isPresent() && !existingLink.get().getId().equals(link.getId())) {
			request.setAttribute("message", MessageHelper.getMessage("Zestaw_dokumentow_o_podanej_nazwie_juz_istnieje"));
			request.setAttribute("messageType", "error");
			return false;
		}
		
		request.setAttribute("messageType", "success");
		request.setAttribute("message", MessageHelper.getMessage("Zestaw_zostal_zmieniony"));
		return true;
	}
}
