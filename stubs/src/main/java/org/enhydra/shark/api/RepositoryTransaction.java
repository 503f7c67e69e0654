/* Stand-in for org.enhydra.shark.api.RepositoryTransaction of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api;

public interface RepositoryTransaction extends SharkTransaction {
}
