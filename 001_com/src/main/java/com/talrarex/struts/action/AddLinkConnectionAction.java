/*
 * Records connections between a link's indices and a document class's indices. The form's values
 * field encodes the pairs as key=value segments joined by "&". execute requires a chosen document
 * class and at least one pair, then calls addLinkConnection once for each pair. Whether or not
 * anything was added, it reloads the link's connection list and forwards to the same view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AddLinkConnectionForm;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddLinkConnectionAction extends Action {

	/**
	 * Parses "1=5&2=7" into {1=5, 2=7}, and a later duplicate key overwrites an earlier one, so
	 * "1=5&1=6" gives {1=6}. A segment with no value, such as "1" or "1=" (split drops the
	 * trailing empty part), removes that key if an earlier segment put it, so "1=5&1" yields an
	 * empty map. In "1=5=9" only the part after the first "=" is kept. A null sValues throws from
	 * split.
	 */
	public HashMap getMappingForConnection(String sValues) {
		HashMap hmMapping = new HashMap();
		String[] sSets = sValues.split("&");
		for (int i = 0; i < sSets.length; i++) {
			String[] sSet = sSets[i].split("=");
			if (sSet.length > 1) {
				hmMapping.put(sSet[0], sSet[1]);
			} else {
				hmMapping.remove(sSet[0]);
			}
		}
		return hmMapping;
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		LinkService linkService = SpringContext.getBean(LinkService.class);
		AddLinkConnectionForm addLinkConnectionForm = (AddLinkConnectionForm) form;
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		} else {
			// sprawdzanie czy wybrano klase dokumentow
			boolean success = true;
			if (StringUtils.isBlank(addLinkConnectionForm.getDocClassId())) {
				success = false;
				request.setAttribute("message", MessageHelper.getMessage("Wybierz_klase_dokumentow"));
				request.setAttribute("messageType", "error");
			} 
			// The values are parsed even when the class check failed. The empty-map check then
			// runs only if success is still true, so the first error message is not replaced.
			HashMap hmMapping = this.getMappingForConnection(addLinkConnectionForm.getValues());
			if (success && hmMapping.isEmpty()) {
					success = false;
					request.setAttribute("message", MessageHelper.getMessage("Ustaw_powiazanie"));
					request.setAttribute("messageType", "error");
				}
			if (success) {
				DBManagement dbm = new DBManagement();
				String sLinkIndexId;
				String sDocClassIndexId;
				for (Iterator iterConnectionIndecies = hmMapping.keySet().iterator(); iterConnectionIndecies.hasNext();) {
					sLinkIndexId = (String) iterConnectionIndecies.next();
					sDocClassIndexId = (String)hmMapping.get(sLinkIndexId);
					// Each key is a link index id and each value a document class index id. Both
					// must parse as long, and Long.valueOf throws NumberFormatException for
					// anything else, which execute does not catch.
					linkService.addLinkConnection(
							Long.valueOf(addLinkConnectionForm.getLinkId()), 
							Long.valueOf(sLinkIndexId), 
							Long.valueOf(addLinkConnectionForm.getDocClassId()), 
							Long.valueOf(sDocClassIndexId));
				}
				request.setAttribute("auditSuccess", true);
				request.setAttribute("message",  MessageHelper.getMessage("Powiazanie_zostalo_dodane"));
				request.setAttribute("messageType", "success");
			}
			
			// The list is loaded on both the success and the error path, so the view always
			// receives alConnections for the form's link id.
			LinkConnectionsAction linkConnectionsAction = new LinkConnectionsAction();
			List<LinkConnection> alConnections = linkConnectionsAction.getLinkConnections(request, addLinkConnectionForm.getLinkId().toString());			
			request.setAttribute("alConnections", alConnections);
			return mapping.findForward("showNewLinkConnection");
		}
	}
}
