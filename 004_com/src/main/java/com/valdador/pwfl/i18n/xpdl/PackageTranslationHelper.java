/*
 * Resolves display texts for workflow package, process, activity and role ids in the current
 * thread's locale. Each method builds a key with the XpdlKey fluent builder and looks it up in a
 * new I18Nxpdl. Most methods return null, without any lookup, when the id they need is blank. Role
 * methods use a process-scoped key when a process id is given, with the package-scoped key as the
 * alternative.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public class PackageTranslationHelper {
	
	/**
	 * Process-scoped role key; the overload below drops the process level.
	 */
	private static String generateXpdlRoleKey(String packageId, String processDefId, String roleId) {
		return XpdlKey.forPackage(packageId).forProcess(processDefId).forParticipant(roleId).getKey();
	}
	
	private static String generateXpdlRoleKey(String packageId, String roleId) {
		return XpdlKey.forPackage(packageId).forParticipant(roleId).getKey();
	}
	
	public static String getRoleName(String packageId, String processDefId, String roleId) {
		// A new instance per call, so each call uses the locale bound to the thread at that
		// moment.
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		// A blank process id skips the process-scoped key and looks up only the package-level role
		// key.
		if (StringUtils.isNotBlank(processDefId)) {
			return xpdl.getString(generateXpdlRoleKey(packageId, processDefId, roleId), 
					generateXpdlRoleKey(packageId, roleId));
		} else {
			return xpdl.getString(generateXpdlRoleKey(packageId, roleId));
		}
	}

	public static String getProcessName(String packageId, String processDefId) {
		// Returns null when the process id is blank.
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}
		
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKey());
	}
	
	public static String getProcessName(String packageId, String processDefId, String mask) {
		// No blank check here, and mask must not be null.
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		String name = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
		// Replaces every literal "process_name_mask" token in the mask; for example
		// "[process_name_mask] v2" becomes "[Name] v2" when the translated name is "Name".
		return mask.replace("process_name_mask", name);
	}

	public static String getProcessDescription(String packageId, String processDefId) {
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}

		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		// Uses the description form of the process key instead of the name key.
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKeyDesc());
	}

	public static String getPackageName(String packageId) {
		// Only this method checks packageId itself; the others check processDefId.
		if (StringUtils.isBlank(packageId)) {
			return null;
		}

		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).getKey());
	}

	public static String getActivityName(String packageId, String processDefId, String activityDefId) {
		// Only processDefId is checked, and a blank activity id still reaches the key builder.
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}

		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forActivity(activityDefId).getKey());
	}

	public static String getActivityDescription(String packageId, String processDefId, String activityDefId) {
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}

		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forActivity(activityDefId).getKeyDesc());
	}

	/**
	 * Checks the process-scoped key first, when a process id is given, then the package-scoped
	 * key, and returns true if either is in the bundle.
	 */
	public static boolean isRoleTranslationExists(String packageId, String processDefId, String roleId) {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		String key;
		if (StringUtils.isNotBlank(processDefId)) {
			key = generateXpdlRoleKey(packageId, processDefId, roleId);
			if (xpdl.containsTranslation(key)) {
				return true;
			}
		}
		key = generateXpdlRoleKey(packageId, roleId);
		return xpdl.containsTranslation(key);
	}
}
