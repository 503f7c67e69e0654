/* Stand-in for org.enhydra.shark.api.internal.transaction.SharkInternalTransaction of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.transaction;

import org.enhydra.shark.api.SharkTransaction;

public interface SharkInternalTransaction extends SharkTransaction {
}
