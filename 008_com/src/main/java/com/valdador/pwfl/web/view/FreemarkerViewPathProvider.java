package com.valdador.pwfl.web.view;

/**
 * Implemented by components that supply their template location as a plain string path.
 */
public interface FreemarkerViewPathProvider {

	/**
	 * <p>Return the location of the freemarker templates.</p>
	 */
	String getTemplateLoaderPath();

}
