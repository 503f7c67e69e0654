package com.talrarex.util;

import com.valdador.pwfl.i18n.xpdl.TranslationUtils;
import com.valdador.pwfl.xpdl.PlusworkflowXmlInterface;
import com.valdador.pwfl.xpdl.packages.PackageDetailsKey;
import com.valdador.pwfl.xpdl.packages.ProcessDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ActivitySet;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The XPDL packages of the program: where their files lie, how they are parsed, and which package
 * defines a running process.
 */
public final class XpdlPackageManager {

	public static final String XPDL_REPOSITORY_PATH = "repository" + File.separator + "external" + File.separator;
	public static String XPDL_REPOSITORY_ABSOLUTE_PATH = System.getProperty("plusworkflow.home", "home")
			+ File.separator + XPDL_REPOSITORY_PATH;

	private static final XpdlPackageManager INSTANCE = new XpdlPackageManager();

	private final PlusworkflowXmlInterface xmlInterface = new PlusworkflowXmlInterface();

	private XpdlPackageManager() {
	}

	public static XpdlPackageManager getInstance() {
		return INSTANCE;
	}

	public PlusworkflowXmlInterface getXmlInterface() {
		return xmlInterface;
	}

	public String getFileNameByPackageId(String packageId) {
		return xmlInterface.getPackageFileName(packageId);
	}

	public Package getPackageByProcessId(String processId) {
		return getPackageByProcessId(null, processId);
	}

	public Package getPackageByProcessId(SharkTransaction t, String processId) {
		try {
			return SharkEngineManager.getInstance().getExistingProcess(processId).getDefinition().getPackage();
		} catch (BaseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The package of the process's definition. */
	public Package getPackageByWfProcess(SharkTransaction t, org.enhydra.shark.api.client.wfmodel.WfProcess process) {
		return getPackageByProcessId(t, process.key());
	}

	/** The id and version of the package of the process's definition. */
	public PackageDetailsKey getPackageKeyByProcessId(String processId) {
		Package pack = getPackageByProcessId(processId);
		return new PackageDetailsKey(pack.getId(), pack.getInternalVersion());
	}

	/**
	 * A package loaded into the engine, by its id and version.
	 */
	public Package getPackage(String packageId, String version) {
		return SharkEngineManager.getInstance().getXMLInterface().getPackageByIdAndVersion(packageId, version);
	}

	/**
	 * The newest loaded version of a package, or null.
	 */
	public Package getPackage(String packageId) {
		return SharkEngineManager.getInstance().getXMLInterface().getPackageById(packageId);
	}

	/**
	 * The newest loaded package that defines the process definition, or null.
	 */
	public Package getPackageByProcessDefinitionId(String processDefinitionId) {
		for (Package pkg : SharkEngineManager.getInstance().getXMLInterface().getAllPackages()) {
			if (pkg.getWorkflowProcess(processDefinitionId) != null) {
				return SharkEngineManager.getInstance().getXMLInterface().getPackageById(pkg.getId());
			}
		}
		return null;
	}

	/** How many variables the process definition of the package sees (the package's and its own data fields); 0 when neither is loaded. */
	public Long getVariablesCount(String packageId, String processDefinitionId) {
		Package pkg = getPackage(packageId);
		WorkflowProcess process = pkg == null ? null : pkg.getWorkflowProcess(processDefinitionId);
		return process == null ? 0L : process.getAllVariables().values().stream().filter(DataField.class::isInstance).count();
	}

	public String getPackageIdByProcessDefinitionId(String processDefinitionId) {
		Package pkg = getPackageByProcessDefinitionId(processDefinitionId);
		return pkg == null ? null : pkg.getId();
	}

	/**
	 * The loaded versions of a package, oldest first.
	 */
	public List<Package> getAllPackageVersions(String packageId) {
		XMLInterface xmlInterface = SharkEngineManager.getInstance().getXMLInterface();
		return xmlInterface.getAllPackageVersions(packageId).stream()
				.map(version -> xmlInterface.getPackageByIdAndVersion(packageId, version)).collect(Collectors.toList());
	}

	/** The process definitions of a version of a package, each with the activities it defines. */
	public List<ProcessDetails> getProcessDetailsByPackageIdAndVersion(String packageId, String version) {
		List<ProcessDetails> details = new ArrayList<>();
		for (WorkflowProcess process : getAllWorkflowProcessesForPackage(getPackage(packageId, version))) {
			List<Activity> activities = new ArrayList<>(process.getActivities().toElements());
			for (ActivitySet set : process.getActivitySets().toElements()) {
				activities.addAll(set.getActivities().toElements());
			}
			details.add(new ProcessDetails(process.getId(), activities.stream()
					.map(activity -> new ProcessDetails.ActivityDetails(activity.getId())).collect(Collectors.toList())));
		}
		return details;
	}

	public List<WorkflowProcess> getAllWorkflowProcessesForPackage(Package pkg) {
		return new ArrayList<>(pkg.getWorkflowProcesses().toElements());
	}

	/**
	 * Opens the XPDL file in the engine as the next version of its package, whose file it keeps for its refresh, and writes
	 * its texts into the XPDL bundles; the package's id.
	 */
	public String loadPackage(String path) throws Exception {
		String packageId = Shark.getInstance().getAdminInterface().getPackageAdministration().openPackage(path);
		xmlInterface.cachePackageFileName(packageId, new File(path).getName());
		TranslationUtils.updateTranslation();
		return packageId;
	}

	/** The ids of the packages the engine has loaded, each once, in order. */
	public List<String> getPackageIds() {
		return SharkEngineManager.getInstance().getXMLInterface().getAllPackages().stream().map(Package::getId).distinct()
				.sorted().collect(Collectors.toList());
	}

	/** The versions of a package the engine has loaded, oldest first. */
	public List<Integer> getPackageVersions(String packageId) {
		return SharkEngineManager.getInstance().getXMLInterface().getAllPackageVersions(packageId).stream().map(Integer::valueOf)
				.collect(Collectors.toList());
	}

	/** Loads the package's XPDL file in the repository again as its next version and writes its texts into the XPDL bundles. */
	public void updatePackage(String packageId) throws Exception {
		String fileName = getFileNameByPackageId(packageId);
		Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage(packageId,
				fileName == null ? null : new File(XPDL_REPOSITORY_ABSOLUTE_PATH, fileName).getPath());
		TranslationUtils.updateTranslation();
	}

	/**
	 * Loads the package's XPDL file again as its next version. The engine keeps no process index
	 * tables of its own, so there are no filled tables for updateFilledTables to spare or change.
	 */
	public void updatePackage(String packageId, Boolean updateFilledTables) throws Exception {
		updatePackage(packageId);
	}

	/** Unloads every version of the package but the newest that no process uses; how many were unloaded. */
	public int closeUnusedPackageVersions(String packageId) {
		List<Integer> versions = getPackageVersions(packageId);
		int count = 0;
		for (Integer version : versions.subList(0, Math.max(0, versions.size() - 1))) {
			try {
				closePackage(packageId, String.valueOf(version));
				count++;
			} catch (PackageHasActiveProcesses | PackageInUse inUse) {
				// a version that processes still use stays
			} catch (Exception e) {
				throw new IllegalStateException("Cannot unload package " + packageId + " version " + version, e);
			}
		}
		return count;
	}

	public void closePackage(String packageId, String version) throws Exception {
		Shark.getInstance().getAdminInterface().getPackageAdministration().closePackage(packageId, version);
	}
}
