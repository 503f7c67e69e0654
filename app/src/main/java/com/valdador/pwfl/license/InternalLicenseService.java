package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.util.List;

import org.springframework.core.io.Resource;

/**
 * The program's keeping of its licence file.
 */
public interface InternalLicenseService {

	/** Stores the licence file the resource holds as the program's licence. */
	void saveLicense(Resource license) throws Exception;

	/** The parameters of a verified licence file (see {@link LicenseData#getNumberOfParams()}). */
	List<String> readLicenseData(LicenseFile license) throws LicenseInvalidException;
}
