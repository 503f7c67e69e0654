/* Stand-in for org.enhydra.shark.api.client.wfservice.PackageInvalid (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class PackageInvalid extends Exception {
	public PackageInvalid() { super(); }
	public PackageInvalid(String message) { super(message); }
	public PackageInvalid(Throwable cause) { super(cause); }
	public PackageInvalid(String message, Throwable cause) { super(message, cause); }
}
