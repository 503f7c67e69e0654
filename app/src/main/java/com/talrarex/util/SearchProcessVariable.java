/*
 * Builds the list of process definitions the screens offer. It keeps each loaded package only when
 * the package manager returns that same object for its id. Each workflow process of a kept package
 * becomes a ProcesType row, and all rows are then sorted by name.
 */
package com.talrarex.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The process definitions the screens offer.
 */
public final class SearchProcessVariable {

	private SearchProcessVariable() {
	}

	/** The process definitions of the newest version of each package loaded in the engine, by name. */
	public static List<ProcesType> SearchProcessesTypes(HttpServletRequest request) {
		List<ProcesType> types = new ArrayList<>();
		XpdlPackageManager packages = XpdlPackageManager.getInstance();
		for (Package loaded : SharkEngineManager.getInstance().getXMLInterface().getAllPackages()) {
			Package newest = packages.getPackage(loaded.getId());
			// The check is identity, not equals, so a loaded package the manager does not return
			// for its id is skipped along with all its processes.
			if (newest != loaded) {
				continue;
			}
			for (WorkflowProcess process : packages.getAllWorkflowProcessesForPackage(newest)) {
				ProcesType type = new ProcesType();
				type.setSProcTypeId(process.getId());
				type.setSProcTypeName(process.getName());
				type.setSDescription(process.getDescription());
				type.setSPackageId(newest.getId());
				types.add(type);
			}
		}
		// Rows whose name is null sort after all the others.
		types.sort(Comparator.comparing(ProcesType::getSProcTypeName, Comparator.nullsLast(Comparator.naturalOrder())));
		return types;
	}
}
