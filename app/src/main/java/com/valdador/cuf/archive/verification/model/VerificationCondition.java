package com.valdador.cuf.archive.verification.model;

/**
 * A condition on the documents of one class that a verification counts: how many there must be,
 * compared by its type (e.g. at least, GECondition).
 */
public class VerificationCondition {

	private String documentClassName;
	private int documentCount;
	private ConditionType conditionType;

	/** How the count of documents found compares with the count a condition asks for. */
	public interface ConditionType {

		boolean isMet(int found, int required);

		/** The message for a class whose documents don't meet the condition. */
		String message(String documentClassName, int found, int required);
	}

	public String getDocumentClassName() {
		return documentClassName;
	}

	public void setDocumentClassName(String documentClassName) {
		this.documentClassName = documentClassName;
	}

	public int getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
	}

	public ConditionType getConditionType() {
		return conditionType;
	}

	public void setConditionType(ConditionType conditionType) {
		this.conditionType = conditionType;
	}
}
