/*
 * Contract for components that accept a variable Type, such as TextAreaDataChooser.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.core.type.Type;

public interface TypedField {
	
	void setVariableType(Type<?> type);

}
