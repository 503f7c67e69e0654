/* Stand-in for org.enhydra.shark.api.client.wfservice.PackageInUse (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class PackageInUse extends Exception {
	public PackageInUse() { super(); }
	public PackageInUse(String message) { super(message); }
	public PackageInUse(Throwable cause) { super(cause); }
	public PackageInUse(String message, Throwable cause) { super(message, cause); }
}
