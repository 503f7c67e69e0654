/* Stand-in for org.enhydra.shark.api.client.wfservice.PackageUpdateNotAllowed (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class PackageUpdateNotAllowed extends Exception {
	public PackageUpdateNotAllowed() { super(); }
	public PackageUpdateNotAllowed(String message) { super(message); }
	public PackageUpdateNotAllowed(Throwable cause) { super(cause); }
	public PackageUpdateNotAllowed(String message, Throwable cause) { super(message, cause); }
}
