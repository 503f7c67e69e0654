/*
 * Gathers who holds rights on one link. GetUserRightList builds the link's right path, reads every
 * right below it, and groups those rights into one row per user or group, each keeping the
 * strongest level it holds.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.struts.action.Action;

/**
 * The rights to a link, as its screens list them.
 */
public class LinkProtectionAction extends Action {

	/** The users and groups with rights to the link, each with its highest level (read, modify or delete). */
	public ArrayList<DocClassProtection> GetUserRightList(String linkId) {
		// The trailing "." limits the search to rights under this link's node, and its length is
		// later cut from each right's level to leave only its last part.
		String linkLevel = RightsManager.normalize(RightTreeBuilder.builder().system().archive().links().custom(linkId).build()) + ".";
		Map<String, DocClassProtection> byResource = new LinkedHashMap<>();
		for (Right right : DocClassProtectorUtils.fullRightsBelow(linkLevel)) {
			// The key includes the group flag, so a user and a group with the same name get
			// separate rows; the LinkedHashMap keeps the order in which each holder was first
			// seen.
			DocClassProtection row = byResource.computeIfAbsent(right.isGroup() + ":" + right.getResource(), key -> {
				DocClassProtection created = new DocClassProtection();
				created.setUserId(right.getResource());
				created.setGroup(right.isGroup());
				return created;
			});
			String level = right.getLevel().substring(linkLevel.length());
			// Because && binds tighter than ||, delete always wins, modify wins unless delete is
			// held, and read is taken only while the level is still empty; for example read, then
			// delete, then modify ends at "delete".
			if ("delete".equals(level) || "modify".equals(level) && !"delete".equals(row.getRightLevel())
					|| "read".equals(level) && row.getRightLevel().isEmpty()) {
				row.setRightLevel(level);
			}
		}
		return new ArrayList<>(byResource.values());
	}
}
