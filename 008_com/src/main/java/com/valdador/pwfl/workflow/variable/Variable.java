/*
 * Declares an identified, named value with a type and a basic type; generic getValue lets the
 * caller pick the result type, unchecked.
 */
package com.valdador.pwfl.workflow.variable;

import com.valdador.pwfl.core.type.Type;

public interface Variable {

	String getId();

	Type<?> getType();

	Type<?> getBasicType();

	<T> T getValue();

	void setValue(Object value);

	Object getValueAsBasicType();

	Object getValueAsPmidxType();

	String getName();

	String getDescription();

	boolean isArray();

	boolean hasPhantomValue();

	void valueSynchronized();

}
