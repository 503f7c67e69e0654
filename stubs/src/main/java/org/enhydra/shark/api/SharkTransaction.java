/* Stand-in for org.enhydra.shark.api.SharkTransaction of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api;

public interface SharkTransaction {

	void commit() throws TransactionException;

	void rollback() throws TransactionException;

	void release() throws TransactionException;
}
