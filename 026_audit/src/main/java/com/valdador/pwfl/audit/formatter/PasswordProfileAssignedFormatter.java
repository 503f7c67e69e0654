/*
 * Formats password profile assignments for the audit log as two entries, the global profile and
 * the per-group assignments. The global profile is either a built-in name translated through a
 * "password.profile." message key or a custom profile id looked up via the PasswordPolicyService
 * bean. Group assignments form a "; "-separated list of "resource->profile" pairs.
 * getGroupAssignment translates each pair, and the results are joined back with the same
 * separator.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.administration.user.security.domain.UserPasswordPolicyProfile;
import com.valdador.pwfl.administration.user.security.service.PasswordPolicyService;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordProfileAssignedFormatter extends Formatter {
	private static final Logger log = LoggerFactory.getLogger(PasswordProfileAssignedFormatter.class);

	private final String globalProfileAssignmentsKey = "globalProfileAssignments";
	private final String customGlobalProfileAssignmentsKey = "customGlobalProfileAssignments";
	private final String groupsAssginmentsKey = "groupsAssginments";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			String globalProfileAssignments = map.get(this.globalProfileAssignmentsKey);
			String customGlobalProfileAssignments = map.get(this.customGlobalProfileAssignmentsKey);
			String groupsAssignments = map.get(this.groupsAssginmentsKey);

			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			String globalProfile = "";
			// The built-in value wins when both are present. When neither is present, the entry is
			// an empty string.
			if (StringUtils.isNotBlank(globalProfileAssignments)) {
				globalProfile = MessageHelper.getMessage("password.profile." + globalProfileAssignments);
			} else if (StringUtils.isNotBlank(customGlobalProfileAssignments)) {
				PasswordPolicyService service = SpringContext.getBean(PasswordPolicyService.class);
				// Long.valueOf throws on a non-numeric id, which leads to the empty map.
				UserPasswordPolicyProfile profile = service.get(Long.valueOf(customGlobalProfileAssignments));
				globalProfile = profile.getProfileKey();
			}
			String translatedGroupsAssginments = "";
			if (StringUtils.isNotBlank(groupsAssignments)) {
				translatedGroupsAssginments = Arrays.asList(groupsAssignments.split("; ")).stream()
						.map(groupAssignment -> getGroupAssignment(groupAssignment)).collect(Collectors.joining("; ")); 
			}

			formattedMap.put(AuditParamsNames.GLOBALPROFILEASSIGNMENTS.toString(), globalProfile);
			formattedMap.put(AuditParamsNames.GROUPSASSGINMENTS.toString(), translatedGroupsAssginments);

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
	
	/**
	 * Splits one pair on "->", so "Admins->strict" gives resource Admins and profile strict. Text
	 * after a second "->" is dropped. A pair without "->" throws, and format turns that into an
	 * empty map.
	 */
	private String getGroupAssignment(String groupAssignment) {
		String[] assignmentPart = groupAssignment.split("->");
		String resource = assignmentPart[0];
		String profile = assignmentPart[1];
		String profileKey = "password.profile." + profile;
		String translatedProfile = MessageHelper.getOptionalMessage(profileKey);
		// A lookup that returns the key itself counts as untranslated, and the raw profile name is
		// kept.
		if (profileKey.equals(translatedProfile)) {
			return resource + "->" + profile;
		} else {
			return resource + "->" + translatedProfile;
		}
	}

}
