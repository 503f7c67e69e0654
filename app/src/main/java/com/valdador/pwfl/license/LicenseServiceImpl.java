package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.util.Collections;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

/**
 * Answers from the licence in force ({@link LicenseAccessor}). A blocked licence grants no feature,
 * process definition or plugin; the licence data carries no feature, process definition or plugin
 * list, so none is granted beyond what it holds. A feature licence is taken only when it can be
 * verified against the licence in force, which none can.
 */
@Service("licenseService")
public class LicenseServiceImpl implements LicenseService {

    @Override
    public FeatureLicense loadFeatureLicense(Resource resource) throws Exception {
        LicenseVerificator.validateLicense();
        throw new LicenseInvalidException(LicenseAccessor.UNVERIFIED_LICENSE + ": " + resource.getFilename());
    }

    @Override
    public void checkFeature(String id) throws LicenseInvalidException {
        if (!hasFeature(id)) {
            LicenseData license = LicenseAccessor.getInstance();
            throw new LicenseInvalidException(license.isAllBlocked() ? license.getErrorText() : "No license for feature " + id);
        }
    }

    @Override
    public boolean hasFeature(String id) {
        return getFeatures().contains(id);
    }

    @Override
    public List<String> getFeatures() {
        return granted();
    }

    @Override
    public boolean hasAllProcessDefinitions() {
        return false;
    }

    @Override
    public boolean hasProcessDefinition(String wfdId) {
        return getProcessDefinitions().contains(wfdId);
    }

    @Override
    public List<String> getProcessDefinitions() {
        return granted();
    }

    @Override
    public boolean hasAllPlugins() {
        return false;
    }

    @Override
    public boolean hasPlugin(String pluginId) {
        return getPlugins().contains(pluginId);
    }

    @Override
    public List<String> getPlugins() {
        return granted();
    }

    /** What the licence in force grants by name: nothing while it is blocked, and it names nothing else. */
    private List<String> granted() {
        return Collections.emptyList();
    }
}
