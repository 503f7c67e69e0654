package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.archive.DocumentClass;

/**
 * Extends ResourceManager, so implementations also provide removeAll and creates.
 */
public interface DocumentClassCreator extends ResourceManager {

	/**
	 * 
	 * Create and reserve document class for current testCase.
	 * 
	 */
	DocumentClass createDocumentClass(String description);

}
