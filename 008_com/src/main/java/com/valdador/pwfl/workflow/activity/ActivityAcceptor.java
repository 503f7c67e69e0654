/*
 * Declares a single operation that accepts an activity described by an AcceptationDefinition.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

public interface ActivityAcceptor {

	/**
	 * Metoda akceptująca czynność.
	 * @param acceptationDefinition
	 */
	public void acceptActivity(AcceptationDefinition acceptationDefinition);

}
