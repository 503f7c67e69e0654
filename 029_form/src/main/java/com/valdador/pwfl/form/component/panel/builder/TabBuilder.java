package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.panel.Panel;

/**
 * Builder responsible for creating component of type {@link Panel}
 * representing tab
 *
 */
public interface TabBuilder {

	/**
	 * Method to build {@link Panel} component
	 */
	Panel build(String id, String title);

	/**
	 * Method to build {@link Container} component
	 */
	Container buildHeader(String header);

}
