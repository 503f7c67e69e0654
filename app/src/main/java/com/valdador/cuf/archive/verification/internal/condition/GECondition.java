/*
 * Equal counts pass: 3 found with 3 required is met, and 2 is not.
 */
package com.valdador.cuf.archive.verification.internal.condition;

import com.valdador.cuf.archive.verification.model.VerificationCondition;

/** At least the condition's count of documents. */
public class GECondition implements VerificationCondition.ConditionType {

	@Override
	public boolean isMet(int found, int required) {
		return found >= required;
	}

	@Override
	public String message(String documentClassName, int found, int required) {
		// The text is HTML that bolds the class name, ready to be joined with <br/>.
		return "Wymagane co najmniej " + required + " dokumenty klasy <b>" + documentClassName + "</b> (jest " + found + ")";
	}
}
