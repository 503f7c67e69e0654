/*
 * Stand-in for org.enhydra.shark.xpdl.XMLInterface of the workflow engine (outside code that no
 * registry serves), written from the program's callers: reads XPDL into the model and keeps the
 * versions of the packages the engine has loaded.
 */
package org.enhydra.shark.xpdl;

import java.util.Collection;
import java.util.List;

import org.enhydra.shark.xpdl.elements.Package;

public interface XMLInterface {

	/** Reads a package from a file path (isFile) or from XPDL text. Answers null when it can't be read. */
	Package parseDocument(String toParse, boolean isFile);

	/** The loaded versions of a package, oldest first. */
	List<String> getAllPackageVersions(String packageId);

	Package getPackageByIdAndVersion(String packageId, String version);

	/** The newest loaded version of a package, or null. */
	Package getPackageById(String packageId);

	/** Keeps a package as the next version of its Id, and answers that version. */
	String registerPackage(Package pkg);

	/** Keeps a package at its own version (one the engine's repository kept). */
	void putPackage(Package pkg);

	void removePackage(String packageId, String version);

	Collection<Package> getAllPackages();
}
