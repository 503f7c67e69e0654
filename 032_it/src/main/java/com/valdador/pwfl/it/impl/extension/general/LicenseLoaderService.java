/*
 * Remote contract for license loading, marked so the interface is packed into the test deployment.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

@DeploymentResource
public interface LicenseLoaderService {

    void loadLicense() throws Exception;
}
