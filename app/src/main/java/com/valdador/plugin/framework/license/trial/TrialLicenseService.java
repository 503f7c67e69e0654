package com.valdador.plugin.framework.license.trial;

import com.valdador.pwfl.license.trial.TrialLicense;
import com.valdador.pwfl.license.trial.service.TrialService;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

/**
 * The plugins' trial: the program's trial licence ({@link TrialService}); while it is valid, the whole days left
 * until it expires.
 */
@Service
public class TrialLicenseService {

    private final TrialService trialService;

    public TrialLicenseService(TrialService trialService) {
        this.trialService = trialService;
    }

    public long getTrialDaysLeft(String pluginId) {
        TrialLicense trial = trialService.readLicense();
        if (!trial.isValid() || !trialService.isProcessTimeProper()) {
            return 0;
        }
        return TimeUnit.MILLISECONDS.toDays(trial.getExpirationDate().getTime() - System.currentTimeMillis());
    }
}
