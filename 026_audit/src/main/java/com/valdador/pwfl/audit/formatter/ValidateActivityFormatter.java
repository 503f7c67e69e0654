/*
 * Turns the raw key/value map of a validate-activity audit entry into an ordered map of display
 * parameters. It resolves process and activity names through ActivityDef and resolves the
 * check-form flag through a message key. It passes the action name through unchanged and puts each
 * validator id on its own line. The map is built locally and returned only at the end, so any
 * exception yields an empty map after logging rather than a partial one.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.object.ActivityDef;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ValidateActivityFormatter extends Formatter {

	private final String processIdKey = "processId";
	private final String activityIdKey = "activityId";
	private final String checkFormKey = "checkForm";
	private final String actionNameKey = "actionName";
	private final String validatorsIdsKey = "validatorIds";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditValues) {
		try {
			String processId = auditValues.get(processIdKey);
			String activityId = auditValues.get(activityIdKey);
			String checkForm = auditValues.get(checkFormKey);
			String actionName = auditValues.get(actionNameKey);
			String validatorIds = auditValues.get(validatorsIdsKey);

			// A null or blank checkForm becomes "FALSE", so the message key below is always
			// complete, e.g. AUDIT_PARAM_VALUE_FALSE; a stored "true" becomes
			// AUDIT_PARAM_VALUE_TRUE after upper-casing.
			if (StringUtils.isBlank(checkForm)) {
				checkForm = "FALSE";
			}

			ActivityDef activityDef = new ActivityDef(processId, activityId);
			// The order of the put calls fixes the display order of the parameters.
			LinkedHashMap<String, String> formatedAuditParams = new LinkedHashMap<>();
			formatedAuditParams.put(AuditParamsNames.PROCESS_NAME.toString(), activityDef.getProcessName());
			formatedAuditParams.put(AuditParamsNames.ACTIVITY_NAME.toString(), activityDef.getActivityName());
			formatedAuditParams.put(AuditParamsNames.CHECK_FORM.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_".concat(checkForm.toUpperCase())));
			formatedAuditParams.put(AuditParamsNames.ACTIONNAME.toString(), actionName);
			// Semicolon-separated ids become one per line, e.g. "a;b" gives "a\nb"; a missing
			// value is still stored, as null.
			String formatedValidatorsIds = validatorIds != null ? validatorIds.replace(";", "\n") : null;
			formatedAuditParams.put(AuditParamsNames.VALIDATOR_IDS.toString(), formatedValidatorsIds);

			return formatedAuditParams;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<>();
		}
	}

}
