/* Stand-in for org.enhydra.shark.api.client.wfbase.InvalidQuery (outside code no registry serves), written from the program's callers. */
package org.enhydra.shark.api.client.wfbase;

public class InvalidQuery extends BaseException {
	public InvalidQuery() { super(); }
	public InvalidQuery(String message) { super(message); }
	public InvalidQuery(Throwable cause) { super(cause); }
	public InvalidQuery(String message, Throwable cause) { super(message, cause); }
}
