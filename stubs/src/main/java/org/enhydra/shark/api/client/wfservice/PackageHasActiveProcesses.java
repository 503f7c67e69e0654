/* Stand-in for org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class PackageHasActiveProcesses extends Exception {
	public PackageHasActiveProcesses() { super(); }
	public PackageHasActiveProcesses(String message) { super(message); }
	public PackageHasActiveProcesses(Throwable cause) { super(cause); }
	public PackageHasActiveProcesses(String message, Throwable cause) { super(message, cause); }
}
