package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.io.InputStream;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

/**
 * Reads and stores licence files. A licence's data is read only after the issuer's key verifies it
 * ({@link LicenseFile#getPublicKey()}); no key can do so here, so every licence file is refused and
 * nothing is stored.
 */
@Service("internalLicenseService")
public class InternalLicenseServiceImpl implements InternalLicenseService {

	@Override
	public void saveLicense(Resource license) throws Exception {
		try (InputStream input = license.getInputStream()) {
			readLicenseData(new LicenseFile(input));
		}
		throw new LicenseInvalidException(LicenseAccessor.UNVERIFIED_LICENSE);
	}

	@Override
	public List<String> readLicenseData(LicenseFile license) throws LicenseInvalidException {
		license.getPublicKey();
		throw new LicenseInvalidException(LicenseAccessor.UNVERIFIED_LICENSE);
	}
}
