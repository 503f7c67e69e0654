/* Stand-in for org.enhydra.shark.api.client.wfservice.PackageAdministration of the workflow engine (outside code that no registry serves), written from the program's callers: loads, updates and closes XPDL packages in the stand-in engine. */
package org.enhydra.shark.api.client.wfservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.elements.Package;

public class PackageAdministration {

	private static SharkEngineManager engine() {
		return SharkEngineManager.getInstance();
	}

	public void connect(String username) {
	}

	public XMLInterface getXMLInterface() {
		return engine().getXMLInterface();
	}

	/** The file as given, else under the EXTERNAL_PACKAGES_REPOSITORY directory of the engine settings. */
	private static File file(String path) {
		File file = new File(path);
		String repository = engine().getProperties().getProperty("EXTERNAL_PACKAGES_REPOSITORY");
		if (!file.isFile() && repository != null) {
			file = new File(repository.replace("\"", ""), path);
		}
		return file;
	}

	/** Reads the XPDL file and keeps it as the next version of its package; answers the package Id. */
	public String openPackage(String path) throws BaseException, PackageInvalid, ExternalPackageInvalid {
		File file = file(path);
		Package pkg = file.isFile() ? getXMLInterface().parseDocument(file.getPath(), true) : null;
		if (pkg == null || pkg.getId().isEmpty()) {
			throw new PackageInvalid("Cannot read an XPDL package from " + path);
		}
		load(file, pkg);
		return pkg.getId();
	}

	/** Loads a new version of a loaded package from the XPDL file. */
	public void updatePackage(String packageId, String xpdlName) throws BaseException, PackageUpdateNotAllowed, PackageInvalid,
			ExternalPackageInvalid {
		File file = file(xpdlName);
		Package pkg = file.isFile() ? getXMLInterface().parseDocument(file.getPath(), true) : null;
		if (getXMLInterface().getPackageById(packageId) == null) {
			throw new PackageUpdateNotAllowed("Package " + packageId + " is not loaded");
		}
		if (pkg == null || !packageId.equals(pkg.getId())) {
			throw new PackageInvalid("File " + xpdlName + " holds no package " + packageId);
		}
		load(file, pkg);
	}

	/** Keeps the parsed package as the next version of its package, and its XPDL file in the repository. */
	private void load(File file, Package pkg) throws BaseException {
		String version = getXMLInterface().registerPackage(pkg);
		inTransaction((repository, t) -> repository.uploadXPDL(t, pkg.getId(), version, file.getName(),
				Files.readAllBytes(file.toPath())));
	}

	/** Unloads a version of a package; not while a process of it is open. */
	public void closePackage(String packageId, String version) throws BaseException, PackageInUse, PackageHasActiveProcesses {
		if (getXMLInterface().getPackageByIdAndVersion(packageId, version) == null) {
			throw new BaseException("Package " + packageId + " version " + version + " is not loaded");
		}
		if (engine().hasProcesses(packageId, version)) {
			throw new PackageHasActiveProcesses("Package " + packageId + " version " + version + " has open processes");
		}
		getXMLInterface().removePackage(packageId, version);
		inTransaction((repository, t) -> repository.deleteXPDL(t, packageId, version));
	}

	private interface RepositoryWork {
		void run(RepositoryPersistenceManager repository, RepositoryTransaction t) throws IOException;
	}

	/** Runs the work in a repository transaction of the engine and commits it. */
	private static void inTransaction(RepositoryWork work) throws BaseException {
		RepositoryPersistenceManager repository = engine().getRepositoryPersistenceManager();
		try {
			RepositoryTransaction t = repository.createTransaction();
			try {
				work.run(repository, t);
				t.commit();
			} finally {
				t.release();
			}
		} catch (IOException | org.enhydra.shark.api.RootException ex) {
			throw new BaseException(ex);
		}
	}

	public String getCurrentPackageVersion(String packageId) throws BaseException {
		List<String> versions = getXMLInterface().getAllPackageVersions(packageId);
		if (versions.isEmpty()) {
			throw new BaseException("Package " + packageId + " is not loaded");
		}
		return versions.get(versions.size() - 1);
	}

	/** Loads the package versions that the repository keeps and the engine has not loaded. */
	public void refreshXPDLCache() throws BaseException {
		engine().loadRepository();
	}
}
