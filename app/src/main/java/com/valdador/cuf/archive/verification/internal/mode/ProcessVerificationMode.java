/*
 * Counts a class's documents among those attached to the definition's process; the activity id is
 * not used.
 */
package com.valdador.cuf.archive.verification.internal.mode;

import com.valdador.cuf.archive.verification.model.VerificationDefinition;
import com.valdador.pwfl.util.FinderFactory;

/** The documents of the class attached to the definition's process. */
public class ProcessVerificationMode implements VerificationDefinition.VerificationMode {

	@Override
	public int countDocuments(VerificationDefinition definition, String documentClassName) {
		// The whole list is fetched only to take its size.
		return FinderFactory.getDocumentFinder().getDocumentsFromProcessAndClass(definition.getProcessId(), documentClassName).size();
	}
}
