package com.valdador.pwfl.audit.object;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;

import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The process and activity an audit of an activity names: the engine's process and activity ids
 * resolved to their definitions, whose names are read in the current locale.
 */
public class ActivityDef {

	private final String processDefId;
	private final String activityDefId;

	public ActivityDef(String processId, String activityId) {
		this.processDefId = SharkFunctions.getProcessDefId(processId);
		this.activityDefId = SharkFunctions.getActivityDefId(processId, activityId);
	}

	public String getProcessName() {
		return new ProcessDef(processDefId).getProcessName();
	}

	public String getActivityName() {
		Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
		if (pack == null) {
			return activityDefId;
		}
		String key = XpdlKey.forPackage(pack.getId()).forProcess(processDefId).forActivity(activityDefId).getKey();
		String name = new I18Nxpdl(LocaleContextHolder.getLocale()).getString(key);
		if (!key.equals(name)) {
			return name;
		}
		Activity activity = pack.getWorkflowProcess(processDefId).getActivity(activityDefId);
		return activity != null ? activity.getName() : activityDefId;
	}
}
