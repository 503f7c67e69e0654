package com.valdador.pwfl.persistence.links;

import com.talrarex.database.LinkTable;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.util.ServiceFactory;

/**
 * The document sets as the Struts screens read them.
 */
public final class LinkDAO {

	private LinkDAO() {
	}

	/** The document set with this id, or null. */
	public static LinkTable getLink(String linkId) {
		Link link = ServiceFactory.getLinkService().getLink(Long.valueOf(linkId));
		return link != null ? new LinkTable(link.getId(), link.getName()) : null;
	}
}
