package com.valdador.pwfl.audit.object;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;

import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * A process definition as an audit names it: its name in the current locale (the XPDL translation,
 * else the definition's name, else the id when no loaded package holds it).
 */
public class ProcessDef {

	private final String processDefId;

	public ProcessDef(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessName() {
		Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
		if (pack == null) {
			return processDefId;
		}
		String key = XpdlKey.forPackage(pack.getId()).forProcess(processDefId).getKey();
		String name = new I18Nxpdl(LocaleContextHolder.getLocale()).getString(key);
		if (key.equals(name)) {
			WorkflowProcess process = pack.getWorkflowProcess(processDefId);
			return process != null ? process.getName() : processDefId;
		}
		return name;
	}
}
