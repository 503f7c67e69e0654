package com.valdador.pwfl.form.template;

import lombok.Getter;
import lombok.Setter;

/**
 * The margins of a form template item, in pixels.
 */
@Getter
@Setter
public class Margin {

	private int top;
	private int right;
	private int bottom;
	private int left;

}
