/*
 * Contract for loading a feature license from a Spring Resource and asking what it grants.
 * Features, process definitions and plugins each have a lookup by id and a list, the latter two
 * have an all-inclusive flag, and checkFeature throws instead of returning.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.util.List;

import org.springframework.core.io.Resource;

public interface LicenseService {

    FeatureLicense loadFeatureLicense(Resource resource) throws Exception;

    void checkFeature(String id) throws LicenseInvalidException;

    boolean hasFeature(String id);

    List<String> getFeatures();

    boolean hasAllProcessDefinitions();

    boolean hasProcessDefinition(String wfdId);

    List<String> getProcessDefinitions();

    boolean hasAllPlugins();

    boolean hasPlugin(String pluginId);

    List<String> getPlugins();
}
