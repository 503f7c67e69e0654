package com.valdador.pwfl.xpdl;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.workflow.variable.type.VariableType;
import com.valdador.pwfl.xpdl.packages.VariableDefinitionValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The program's XPDL reader: the engine's parser, which turns package documents into their
 * element trees.
 */
public class PlusworkflowXmlInterface extends XMLInterfaceForJDK13 {

	/** Package id to the name of its file in the XPDL repository. */
	private final Map<String, String> packageFileNames = new ConcurrentHashMap<>();

	/** Reads the id of every package file in the XPDL repository and keeps its file name. */
	public void resolveAndCachePackagesFileNames() {
		packageFileNames.clear();
		File[] files = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH)
				.listFiles((dir, name) -> name.toLowerCase().endsWith(".xpdl"));
		if (files == null) {
			return;
		}
		for (File file : files) {
			Package xpdlPackage = parseDocument(file.getPath(), true);
			if (xpdlPackage != null) {
				packageFileNames.put(xpdlPackage.getId(), file.getName());
			}
		}
	}

	/** Keeps the name of the file in the XPDL repository that a package was loaded from. */
	public void cachePackageFileName(String packageId, String fileName) {
		packageFileNames.put(packageId, fileName);
	}

	public String getPackageFileName(String packageId) {
		return packageFileNames.get(packageId);
	}

	/**
	 * The variables (data fields of the package and of the process) of a process definition in the
	 * version of its package that the engine has loaded.
	 */
	public List<VariableDefinitionValue> getAllVariablesForProcess(String packageId, Long packageVersion, String processDefId) {
		List<VariableDefinitionValue> variables = new ArrayList<>();
		Package xpdlPackage = XpdlPackageManager.getInstance().getPackage(packageId, packageVersion == null ? null : String.valueOf(packageVersion));
		WorkflowProcess process = xpdlPackage == null ? null : xpdlPackage.getWorkflowProcess(processDefId);
		if (process != null) {
			process.getAllVariables().forEach((id, variable) -> {
				if (variable instanceof DataField) {
					DataField field = (DataField) variable;
					variables.add(new VariableDefinitionValue(id, VariableType.getVariableType(field), field.isArray()));
				}
			});
		}
		return variables;
	}
}
