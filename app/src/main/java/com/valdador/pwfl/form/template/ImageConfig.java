package com.valdador.pwfl.form.template;

import lombok.Getter;
import lombok.Setter;

/**
 * An image of a form template: its address and title.
 */
@Getter
@Setter
public class ImageConfig {

	private String src;
	private String title;

}
