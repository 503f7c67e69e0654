/*
 * Contract for loading an XPDL package from a resource path, which returns its package id, and for
 * closing a package by that id.
 */
package com.valdador.pwfl.it.impl.extension.shark;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

@DeploymentResource
public interface TestXpdlPackageProviderService {
    
    public String loadPackage(String resourcePath) throws Exception;

    public void closePackage(String packageId) throws Exception;
    
}
