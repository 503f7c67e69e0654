package com.talrarex.struts.action;

import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * The connections of a link to document classes, as the link's screens list them.
 */
public class LinkConnectionsAction extends Action {

	/** The link's connections with their link index, document class and class index. */
	public List<LinkConnection> getLinkConnections(HttpServletRequest request, String linkId) {
		return ServiceFactory.getLinkService().getLinkConnectionsForLink(Long.valueOf(linkId), LinkConnection.JOIN_LINK_INDICES,
				LinkConnection.JOIN_DOCUMENT_CLASSES, LinkConnection.JOIN_DOCUMENT_CLASS_INDICES);
	}
}
