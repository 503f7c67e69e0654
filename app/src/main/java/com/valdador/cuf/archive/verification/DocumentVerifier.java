/*
 * Goes through the definition's conditions in order, counts each class's documents through the
 * definition's mode and compares that count by the condition's type. The messages of unmet
 * conditions are joined with <br/> into the result.
 */
package com.valdador.cuf.archive.verification;

import com.valdador.cuf.archive.verification.model.VerificationCondition;
import com.valdador.cuf.archive.verification.model.VerificationDefinition;
import com.valdador.cuf.archive.verification.model.VerificationResult;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a definition's conditions on the documents its mode counts; a condition naming a class
 * the archive does not hold fails with an IllegalArgumentException.
 */
public class DocumentVerifier {

	public VerificationResult verifyDocuments(VerificationDefinition definition) {
		List<String> unmet = new ArrayList<String>();
		for (VerificationCondition condition : definition.getConditions()) {
			String className = condition.getDocumentClassName();
			// The class is looked up before counting, so the first unknown class stops the run
			// with no result.
			if (ServiceFactory.getDocumentClassService().getDocumentClass(className, new String[] {}) == null) {
				throw new IllegalArgumentException("No document class " + className);
			}
			int found = definition.getMode().countDocuments(definition, className);
			// Example with GECondition: 2 found against 3 required adds one message.
			if (!condition.getConditionType().isMet(found, condition.getDocumentCount())) {
				unmet.add(condition.getConditionType().message(className, found, condition.getDocumentCount()));
			}
		}
		return new VerificationResult(unmet.isEmpty() ? null : String.join("<br/>", unmet));
	}
}
