/* Stand-in for org.enhydra.shark.repositorypersistence.DODSRepositoryPersistenceManager of the workflow engine (outside code that no registry serves), written from the program's callers: keeps the XPDL of each package version in memory. */
package org.enhydra.shark.repositorypersistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.enhydra.dods.DODS;
import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryException;
import org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager;

public class DODSRepositoryPersistenceManager implements RepositoryPersistenceManager {

	private final Map<String, TreeMap<Integer, byte[]>> xpdls = new LinkedHashMap<>();
	private final Map<String, String> packageIdsByFileName = new LinkedHashMap<>();

	@Override
	public RepositoryTransaction createTransaction() throws TransactionException {
		return new DODSRepositoryTransaction(DODS.getDatabaseManager().findLogicalDatabase("").createTransaction());
	}

	@Override
	public synchronized void uploadXPDL(RepositoryTransaction t, String packageId, String version, String fileName, byte[] xpdl) {
		xpdls.computeIfAbsent(packageId, k -> new TreeMap<>()).put(Integer.valueOf(version), xpdl);
		if (fileName != null) {
			packageIdsByFileName.put(fileName, packageId);
		}
	}

	@Override
	public synchronized byte[] getXPDL(RepositoryTransaction t, String packageId, String version) throws RepositoryException {
		TreeMap<Integer, byte[]> versions = xpdls.get(packageId);
		byte[] xpdl = versions == null ? null : versions.get(Integer.valueOf(version));
		if (xpdl == null) {
			throw new RepositoryException("No XPDL for package " + packageId + " version " + version);
		}
		return xpdl;
	}

	@Override
	public synchronized void deleteXPDL(RepositoryTransaction t, String packageId, String version) {
		TreeMap<Integer, byte[]> versions = xpdls.get(packageId);
		if (versions != null) {
			versions.remove(Integer.valueOf(version));
			if (versions.isEmpty()) {
				xpdls.remove(packageId);
				packageIdsByFileName.values().remove(packageId);
			}
		}
	}

	@Override
	public synchronized List<String> getExistingXPDLIds(RepositoryTransaction t) {
		return new ArrayList<>(xpdls.keySet());
	}

	@Override
	public synchronized List<String> getXPDLVersions(RepositoryTransaction t, String packageId) {
		List<String> versions = new ArrayList<>();
		if (xpdls.containsKey(packageId)) {
			xpdls.get(packageId).keySet().forEach(v -> versions.add(String.valueOf(v)));
		}
		return versions;
	}

	@Override
	public synchronized String getPackageId(String xpdlFileName) {
		return packageIdsByFileName.get(xpdlFileName);
	}
}
