/*
 * DataChooser variant tagged "windowdatachooser" that also holds a FieldWindow, exposed through
 * class-level Lombok accessors.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.form.component.window.FieldWindow;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WindowDataChooser extends DataChooser implements AbstractWindowDataChooser {
	
	private FieldWindow dataChooserWindow;
	
	public WindowDataChooser() {
		super("windowdatachooser");
	}
}
