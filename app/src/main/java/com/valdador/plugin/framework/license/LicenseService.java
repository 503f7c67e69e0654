package com.valdador.plugin.framework.license;

import com.valdador.plugin.framework.config.PluginDescriptor;
import com.valdador.plugin.framework.license.trial.TrialLicenseService;
import com.valdador.pwfl.license.InternalLicenseService;
import com.valdador.pwfl.license.LicenseFile;

import java.io.InputStream;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The plugins' licences: a plugin is licensed when the licence in force grants it
 * ({@link com.valdador.pwfl.license.LicenseService#hasPlugin}); a plugin licence file is taken only once it is
 * verified as the program's licence files are ({@link InternalLicenseService#readLicenseData}).
 */
@Service("pluginLicenseService")
public class LicenseService {

    private final com.valdador.pwfl.license.LicenseService licenseService;
    private final InternalLicenseService internalLicenseService;
    private final TrialLicenseService trialLicenseService;

    public LicenseService(com.valdador.pwfl.license.LicenseService licenseService, InternalLicenseService internalLicenseService,
            TrialLicenseService trialLicenseService) {
        this.licenseService = licenseService;
        this.internalLicenseService = internalLicenseService;
        this.trialLicenseService = trialLicenseService;
    }

    /** Reads and verifies a plugin licence file; refused when it cannot be verified. */
    public List<PluginLicense> uploadLicense(InputStream input) throws Exception {
        internalLicenseService.readLicenseData(new LicenseFile(input));
        throw new IllegalStateException("A verified licence file names no plugin licences");
    }

    /** VALID when the licence in force grants the plugin, otherwise null (no licence known for it). */
    public LicenseState getLicenseState(String pluginId) {
        return licenseService.hasAllPlugins() || licenseService.hasPlugin(pluginId) ? LicenseState.VALID : null;
    }

    /** A plugin the licence in force grants runs on that licence, not on a trial. */
    public long getTrialDaysLeft(String pluginId) {
        return 0;
    }

    /** The licence state of the plugin of that descriptor. */
    public LicenseState resolve(PluginDescriptor descriptor) {
        if (!descriptor.isLicenseRequired()) {
            return LicenseState.NOT_REQUIRED;
        }
        LicenseState state = getLicenseState(descriptor.getKey());
        if (state != null) {
            return state;
        }
        return trialLicenseService.getTrialDaysLeft(descriptor.getKey()) > 0 ? LicenseState.TRIAL : LicenseState.MISSING;
    }
}
