/*
 * Collects the archive links a user may see, with translated names and descriptions; the Struts
 * action itself only forwards to the links view. getLinks fetches every link, checks a per-link
 * right for the user over one shared database connection, and keeps the links that pass.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Akcja wyswietla linki.
 * 
 */
@Slf4j
public class LinksAction extends Action {

	/**
	 * Returns a new list. The kept Link objects are the service's own, with their name and
	 * description overwritten in place. A null result from the service yields an empty list.
	 */
	public List<Link> getLinks(String sUserName) {

		LinkService linkService = ServiceFactory.getLinkService();
		List<Link> links = linkService.getAll(new String[0]);
		List<Link> alOutLinks = new ArrayList<Link>();
		Connection connection = null;

		try {
			// A single connection serves every right check and is closed in the finally block,
			// even if a check throws.
			connection = DBManagement.ConnectToDB();
			if (links != null) {
				for (int i = 0; i < links.size(); i++) {
					Link link = links.get(i);
					int iConection = Authorization.CheckRight(
							RightTreeBuilder.builder().system().archive().links().custom(link.getId()).build(), sUserName, false, connection);
					// Only results 0 and 1 keep the link; any other value drops it.
					if (iConection == 0 || iConection == 1) {
						link.setName(linkService.getLinkTranslation(link.getId(), TranslatedFieldType.NAME));
						link.setDescription(linkService.getLinkTranslation(link.getId(), TranslatedFieldType.DESCRIPTION));
						alOutLinks.add(link);
					}
				}
			}
		} finally {
			DBManagement.CloseConnection(connection);
		}

		return alOutLinks;
	}

	/**
	 * Does not call getLinks; it only logs and forwards to showLinks.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		log.info("******************************LinksAction********************");

		return mapping.findForward("showLinks");
	}
}
