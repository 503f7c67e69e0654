/*
 * Starts workflow processes through ProcessService for tests and records each CreateProcessResult.
 * Cleanup deletes each process by the process id held in that result. The package and definition
 * overload fills a ProcessBuilderDefinition with the creator "admin" and delegates to the builder
 * overload.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.ProcessCreator;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import org.springframework.beans.factory.annotation.Autowired;

@RemoteService
public class ProcessCreatorImpl extends AbstractResourceCreator implements ProcessCreator {

	private final String DEFAULT_CREATOR = "admin";

	@Autowired
	private ProcessService processService;

	public ProcessCreatorImpl() {
		// Process is the declared type, but the recorded objects are CreateProcessResult
		// instances, grouped under their own class.
		super(com.valdador.pwfl.workflow.process.Process.class);
	}

	@Override
	public CreateProcessResult createProcess(ProcessBuilderDefinition pbd) {
		CreateProcessResult cpr = processService.createProcessWithResult(pbd);
		// The whole result is recorded, and its process id is read back when it is deleted.
		resourceCreated(cpr);
		return cpr;
	}

	@Override
	public CreateProcessResult createProcess(String packId, String procDefId) {
		ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
		pbd.setCreator(DEFAULT_CREATOR);
		pbd.setPackageId(packId);
		pbd.setProcessDefId(procDefId);
		return createProcess(pbd);
	}

	@Override
	public void deleteProcess(String processId) {
		// Deletes directly without changing the recorded results. removeAll also calls this for
		// every recorded result.
		processService.deleteProcess(processId);
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		CreateProcessResult process = (CreateProcessResult) resource;
		deleteProcess(process.getProcessId());
	}

}
