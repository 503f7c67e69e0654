/*
 * Stand-in for org.enhydra.shark.api.internal.repositorypersistence.RepositoryPersistenceManager of the
 * workflow engine (outside code that no registry serves), written from the program's callers: where
 * the engine keeps the XPDL of each package version; the engine makes the class named by the
 * RepositoryPersistenceManagerClassName property.
 */
package org.enhydra.shark.api.internal.repositorypersistence;

import java.util.List;

import org.enhydra.shark.api.RepositoryTransaction;
import org.enhydra.shark.api.TransactionException;

public interface RepositoryPersistenceManager {

	RepositoryTransaction createTransaction() throws TransactionException;

	/** Keeps the XPDL of a package version, read from the named file. */
	void uploadXPDL(RepositoryTransaction t, String packageId, String version, String fileName, byte[] xpdl) throws RepositoryException;

	byte[] getXPDL(RepositoryTransaction t, String packageId, String version) throws RepositoryException;

	void deleteXPDL(RepositoryTransaction t, String packageId, String version) throws RepositoryException;

	List<String> getExistingXPDLIds(RepositoryTransaction t) throws RepositoryException;

	List<String> getXPDLVersions(RepositoryTransaction t, String packageId) throws RepositoryException;

	/** The Id of the package last loaded from this file name, or null. */
	String getPackageId(String xpdlFileName);
}
