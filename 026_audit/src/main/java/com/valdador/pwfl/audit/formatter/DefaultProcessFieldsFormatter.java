/*
 * Formats the result of saving default process fields. The process definition id is always shown.
 * The activity id and the saved, updated and deleted values are shown only when non-blank. Errors
 * are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class DefaultProcessFieldsFormatter.
 */
public class DefaultProcessFieldsFormatter extends Formatter {

	/**
	 * The Constant log.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(DefaultProcessFieldsFormatter.class);

	/**
	 * Parametry.
	 */
	private final String processDefIdKey = "processDefId";

	private final String activityDefIdKey = "activityDefId";

	private final String savedKey = "saved";

	private final String updatedKey = "updated"; 

	private final String deletedKey = "deleted";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		try {
			/** pobranie parametrow z mapy. */
			String processDefId = map.get(processDefIdKey);
			String activityDefId = map.get(activityDefIdKey);
			String saved = map.get(savedKey);
			String updated = map.get(updatedKey);
			String deleted = map.get(deletedKey);
			/** uzupelnienie mapy. */
			LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();
			// Added unconditionally, so a missing id still appears with a null value.
			formattedMap.put(AuditParamsNames.PROCESS_DEF_ID.toString(),
					processDefId);
			// isNotBlank skips null, empty and whitespace-only values. For example, activityDefId
			// "", saved "2", updated null, deleted "1" gives only PROCESS_DEF_ID, NEW and DELETED,
			// in that order.
			if (StringUtils.isNotBlank(activityDefId)) {
				formattedMap.put(AuditParamsNames.ACTIVITY_DEF_ID.toString(),
						activityDefId);
			}
			if (StringUtils.isNotBlank(saved)) {
				formattedMap.put(AuditParamsNames.NEW.toString(), saved);
			}
			if (StringUtils.isNotBlank(updated)) {
				formattedMap.put(AuditParamsNames.UPDATED.toString(), updated);
			}
			if (StringUtils.isNotBlank(deleted)) {
				formattedMap.put(AuditParamsNames.DELETED.toString(), deleted);
			}
			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

}
