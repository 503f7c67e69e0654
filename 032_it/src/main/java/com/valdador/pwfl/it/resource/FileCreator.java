package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.util.TempFile;

/**
 * Extends ResourceManager; each TempFile is created for the current test case.
 */
public interface FileCreator extends ResourceManager {

	/**
	 * 
	 * Create file for current testCase.
	 * 
	 */
	TempFile createFile();

}
