package com.valdador.pwfl.license;

import org.springframework.core.io.Resource;

/**
 * The program's keeping of its licence file.
 */
public interface InternalLicenseService {

	/** Stores the licence file the resource holds as the program's licence. */
	void saveLicense(Resource license) throws Exception;
}
