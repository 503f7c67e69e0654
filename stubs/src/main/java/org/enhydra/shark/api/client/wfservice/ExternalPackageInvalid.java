/* Stand-in for org.enhydra.shark.api.client.wfservice.ExternalPackageInvalid (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfservice;

public class ExternalPackageInvalid extends Exception {
	public ExternalPackageInvalid() { super(); }
	public ExternalPackageInvalid(String message) { super(message); }
	public ExternalPackageInvalid(Throwable cause) { super(cause); }
	public ExternalPackageInvalid(String message, Throwable cause) { super(message, cause); }
}
