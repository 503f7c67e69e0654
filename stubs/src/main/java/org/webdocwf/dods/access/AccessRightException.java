/* Stand-in for org.webdocwf.dods.access.AccessRightException (outside code no registry serves), written from the program's callers. */
package org.webdocwf.dods.access;

public class AccessRightException extends Exception {
	public AccessRightException() { super(); }
	public AccessRightException(String message) { super(message); }
	public AccessRightException(Throwable cause) { super(cause); }
	public AccessRightException(String message, Throwable cause) { super(message, cause); }
}
