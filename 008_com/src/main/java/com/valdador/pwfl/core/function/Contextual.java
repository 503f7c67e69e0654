/*
 * Supplies a value paired with the context variable it belongs to.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.workflow.component.ContextVariable;

public interface Contextual<T> {

	T get();

	ContextVariable<T> getContextVariable();
}
