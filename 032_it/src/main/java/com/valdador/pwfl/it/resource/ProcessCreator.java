/*
 * Declares a resource manager that creates processes, either from a process id and XPDL text or
 * from a builder definition, and deletes them by package id.
 */
package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

public interface ProcessCreator extends ResourceManager {
	
	CreateProcessResult createProcess(String processId, String xpdl);
	
	CreateProcessResult createProcess(ProcessBuilderDefinition processBuilderDefinition);

	void deleteProcess(String processPackageId);

}
