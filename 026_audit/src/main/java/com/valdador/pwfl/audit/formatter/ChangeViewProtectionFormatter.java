/*
 * Extends the view-protection audit parameters with a permission-level change. It first builds the
 * same entries the add-protection formatter produces. Only when the VIEW_EDIT_PERMISSION
 * experimental feature is on does it append "old > new" permission levels, both translated. Errors
 * are logged and give an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeViewProtectionFormatter extends AddViewProtectionFormatter {

	/** The Constant log. */
	private static final Logger log = LoggerFactory.getLogger(ChangeViewProtectionFormatter.class);
	
	/* (non-Javadoc)
	 * @see com.valdador.pwfl.audit.formatter.Formatter#format(java.util.HashMap)
	 */
	@Override
	public LinkedHashMap<String,String> format(HashMap<String,String> map){
		try {
				LinkedHashMap<String, String> formattedMap = createViewProtectionAuditParameters(map);
				// The feature flag is read from the Spring context on every call. With the flag
				// off, the output equals the inherited parameters alone.
				if(SpringContext.getBean(Experimental.class).hasFeature(ExperimentalFeature.VIEW_EDIT_PERMISSION)) {
					String permissionLevelParam = map.get(permissionLevelKey);
					String oldPermissionLevelParam = map.get(oldPermissionLevelKey);
					String permissionLevel = getPermissionLevelTranslation(permissionLevelParam);
					String oldPermissionLevel = getPermissionLevelTranslation(oldPermissionLevelParam);
					// The entry goes after the inherited ones. It reads e.g. "oldLevel > newLevel"
					// using the translations from getPermissionLevelTranslation.
					formattedMap.put(AuditParamsNames.PERMISSION_LEVEL.toString(), String.format("%s > %s", oldPermissionLevel, permissionLevel));
				}
				return formattedMap;	
			}catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

}
