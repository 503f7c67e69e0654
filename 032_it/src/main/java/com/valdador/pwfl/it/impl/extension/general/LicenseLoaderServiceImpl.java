/*
 * Server-side license loading, reached through the remote service call. It first validates the
 * current license. Only when that throws LicenseException does it store the test license file
 * it-license.lic through the autowired license service and validate again, so a second failure
 * propagates to the caller.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.TestCaseResource;
import com.valdador.pwfl.license.InternalLicenseService;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.LicenseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;

@RemoteService
public class LicenseLoaderServiceImpl implements LicenseLoaderService {
    
    @Autowired
    InternalLicenseService licenseService;

    @Override
    public void loadLicense() throws Exception {
        try {
            LicenseVerificator.validateLicense();
        }
        catch (LicenseException e) {
            Resource license = new TestCaseResource("it-license.lic");
            licenseService.saveLicense(license);
            LicenseVerificator.validateLicense();
        }
    }

}
