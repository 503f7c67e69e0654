/*
 * Forwards the requested process definition id to the "showProcessProtections" view, and gathers
 * the users and groups that hold rights on that definition. GetUserRightList reads every right
 * stored below the processes level of the rights tree. It keeps only levels of the form
 * "<right>.<procTypeId>" and groups them into one ProcessProtection per user or group, each
 * holding the right names found.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.ProcessProtection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

@Slf4j
public class ProcessProtectionAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
		{	
			log.info("******************************ProcessProtectionAction********************");
			request.setAttribute("procTypeId", request.getParameter("procTypeId"));
			return mapping.findForward("showProcessProtections");
	}

	/** The users and groups with rights to the process definition, each with the rights it holds (view, create, delete, stats, history). */
	public ArrayList<ProcessProtection> GetUserRightList(String procTypeId) {
		// The trailing dot is part of the prefix, so cutting its length off a level leaves only
		// the part under the processes node.
		String processesLevel = RightsManager.normalize(RightTreeBuilder.builder().system().workflow().processes().build()) + ".";
		String suffix = "." + RightsManager.normalize(procTypeId);
		Map<String, ProcessProtection> byResource = new LinkedHashMap<>();
		for (Right right : DocClassProtectorUtils.fullRightsBelow(processesLevel)) {
			String kind = right.getLevel().substring(processesLevel.length());
			// The first dot must sit where the suffix starts, so the right name has no dot of its
			// own: with suffix ".p1", "view.p1" passes (first dot at 4 = 7 - 3) but "a.view.p1"
			// fails (first dot at 1).
			if (kind.endsWith(suffix) && kind.indexOf('.') == kind.length() - suffix.length()) {
				// The key joins the group flag and the resource, so a user and a group with the
				// same name stay separate; LinkedHashMap keeps first-seen order.
				byResource.computeIfAbsent(right.isGroup() + ":" + right.getResource(),
						key -> new ProcessProtection(right.getResource(), right.isGroup()))
						.getRights().add(kind.substring(0, kind.indexOf('.')));
			}
		}
		return new ArrayList<>(byResource.values());
	}
	
}
