/*
 * A toolbar fill component created with xtype tbfill and no other settings.
 */
package com.valdador.pwfl.form.component.toolbar;

import com.valdador.pwfl.form.component.Component;

public class Fill extends Component {

	public Fill() {
		super("tbfill");
	}

}
