/*
 * Image component with source and title settings; the public constructor fixes the "image" xtype.
 */
package com.valdador.pwfl.form.component.image;

import com.valdador.pwfl.form.component.Component;
import lombok.Getter;
import lombok.Setter;

/**
 * Image component, xtype "image".
 */
@Getter
@Setter
public class Image extends Component {

	private String src;
	private String title;

	public Image() {
		super("image");
	}

	protected Image(String xtype) {
		super(xtype);
	}

}
