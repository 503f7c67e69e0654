/*
 * Handles the form that creates a new link. It requires a logged-in session and the user's
 * system-admin right, then validates the submitted name and stores the link through the
 * Spring-managed LinkService. validateLinkEntity sets the messageType and error message
 * attributes. execute adds the success message, audit and continueAdd attributes only when
 * validation passed. On every admin path the user's link list is rebuilt into alLinks, so the view
 * gets the list after both a success and a rejection.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.AddLinkForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddLinkAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(AddLinkAction.class);


	/**
	 * A request without a session or username goes to welcome before the form is read.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		AddLinkForm addLinkForm = (AddLinkForm) form;
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		} else {
			String sUserName = (String) session.getAttribute("username");
			// The right is checked for the session user with both flags false. A result of 0 is
			// the only value that lets the add go ahead; any other value logs and forwards to
			// welcome.
			int rights = Authorization.checkRight(
					RightTreeBuilder.builder()
					.system()
					.admin()
					.build(),
					sUserName, false, false);
			if (rights == 0) {
				Link link = new Link();
				link.setName(addLinkForm.getLinkName());
				link.setDescription(addLinkForm.getLinkDescr());
						
				// A failed validation does not return early. Control still falls through to load
				// the link list, so the error message is shown next to the existing links.
				boolean isLinkValid = this.validateLinkEntity(request, link);
				
				if (isLinkValid){
					LinkService linkService = SpringContext.getBean(LinkService.class);
					// addLink returns the new id, which is recorded for auditing as "linkId=<id>",
					// for example "linkId=42".
					long lId = linkService.addLink(link);

					request.setAttribute("auditSuccess", true);
					request.setAttribute("auditExtraParam", "linkId=" + lId);
					request.setAttribute("message", MessageHelper.getMessage("Zestaw_zostal_dodany"));
					// continueAdd is copied as sent and is null when the parameter is absent.
					request.setAttribute("continueAdd", request.getParameter("continueAdd"));
				}
				LinksAction linksAction = new LinksAction();
				List<Link> alLinks = linksAction.getLinks(sUserName);
				request.setAttribute("alLinks", alLinks);
				return mapping.findForward("showNewLinks");				
			} else {
				log.info("Nie można dodać zestawu z powodu braku uprawnień");
				return mapping.findForward("welcome");
			}			
		}
	}

	/**
	 * Returns false at the first failing check, either a blank name or a name that already exists,
	 * and sets messageType to "error" with a matching message. isBlank treats null, empty and
	 * whitespace-only names alike. On success it sets only messageType "success" and leaves the
	 * message text for execute.
	 */
	public boolean validateLinkEntity(HttpServletRequest request, Link link){
		
		if (StringUtils.isBlank(link.getName())) {
			request.setAttribute("message", MessageHelper.getMessage("Prosze_podac_nazwe_dla_zestawu_dokumentow") + ".");
			request.setAttribute("messageType", "error");
			return false;
		}
		
		LinkService linkService = SpringContext.getBean(LinkService.class);
		boolean exist = linkService.existsByName(link.getName());
		if (exist) {
			request.setAttribute("message", MessageHelper.getMessage("Zestaw_dokumentow_o_podanej_nazwie_juz_istnieje") + ".");
			request.setAttribute("messageType", "error");
			return false;
		}
		request.setAttribute("messageType", "success");
		return true;
	}

}
